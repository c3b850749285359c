/*
 * Marker interface with no members, passed to command handlers alongside their extras.
 */
package com.renvivex.cc.server.base

interface IServiceReplier
