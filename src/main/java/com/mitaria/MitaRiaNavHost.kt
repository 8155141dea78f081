/*
 * Sets up app navigation with a single "main" route as the start destination, which shows
 * MainScreen; the controller is remembered across recompositions.
 */
package com.mitaria

import androidx.compose.runtime.Composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.mitaria.feature.main.MainScreen

@Composable
fun MitaRiaNavHost() {
    val navController = rememberNavController()
    NavHost(navController = navController, startDestination = "main") {
        composable("main") { MainScreen() }
    }
}
