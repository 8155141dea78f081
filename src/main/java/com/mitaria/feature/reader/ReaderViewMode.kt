/*
 * Names the two display modes the reader screen can use.
 */
package com.mitaria.feature.reader

enum class ReaderViewMode { CLEAN_READER, ORIGINAL_WEB }
