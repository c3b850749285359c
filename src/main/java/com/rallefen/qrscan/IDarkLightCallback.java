/*
 * Callback fired after low light makes the hidden view visible again.
 */
package com.rallefen.qrscan;

interface IDarkLightCallback {
    void onLightRestored();
}
