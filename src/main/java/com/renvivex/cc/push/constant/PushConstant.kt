package com.renvivex.cc.push.constant

/**
 * @description push常量
 */
class PushConstant
/**
 * Private constructor: this class only holds constants and is never instantiated.
 */
private constructor()
