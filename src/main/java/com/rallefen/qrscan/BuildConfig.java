package com.rallefen.qrscan;

public final class BuildConfig {

}
