/*
 * Callback interface; a single leftover file makes the reported value false.
 */
package com.mivorio.dev128364.app353262;

/**
 * Told on the main thread whether DeleteFileTask removed its files.
 */
interface DeleteResultListener {

    void onDeleteResult(boolean deleted);
}
