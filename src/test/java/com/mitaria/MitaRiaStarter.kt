/*
 * Uses an empty Compose rule because ActivityScenario, not the rule, launches the activity; the
 * rule only waits for idle and reads the semantics tree. After launch it lets the screen settle,
 * prints the texts, and then draws the window into a bitmap.
 */
package com.mitaria

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app the way its host does, under Robolectric: MainActivity, or ShareActivity with the
 * text given in -Dshare=... as an ACTION_SEND. Prints the texts on the first screen and writes a
 * screenshot to target/screenshot.png. Not part of the test run (mvn test -Dtest=MitaRiaStarter).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MitaRiaStarter {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        // Without the share property the main activity starts; with it, a plain-text SEND intent
        // carrying that text goes to ShareActivity.
        val shared = System.getProperty("share")
        val scenario = if (shared == null) {
            ActivityScenario.launch(MainActivity::class.java)
        } else {
            ActivityScenario.launch<ShareActivity>(
                Intent(appContext, ShareActivity::class.java).setAction(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, shared)
            )
        }
        compose.waitForIdle()
        // The sleep between two idle waits gives time to work that finishes outside Compose's
        // idling, such as loading, before the texts are read.
        Thread.sleep(1500)
        compose.waitForIdle()
        println("=== ${if (shared == null) "MainActivity" else "ShareActivity"} shows ===")
        // Reads both Text and EditableText so that the contents of input fields are printed too;
        // blank strings are skipped.
        compose.onAllNodesWithText("", substring = true, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
            val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            texts.filter { it.isNotBlank() }.forEach { println(it) }
        }
        scenario.onActivity { activity ->
            val root = activity.window.decorView.rootView
            // Native graphics mode makes drawing the decor view produce real pixels; the bitmap
            // takes the root view's size.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screenshot.png")
            // The path is relative to the working directory; PNG is lossless, so the quality
            // argument has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("=== screenshot: ${file.absolutePath} ===")
        }
    }
}
