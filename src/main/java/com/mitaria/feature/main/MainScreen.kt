/*
 * Hosts the app's main shell: a bottom bar switches between feature screens, and a full-screen
 * article reader can take over the whole shell. The selected destination and the open reader id
 * are held in remembered Compose state. View models come from the enclosing ViewModelStoreOwner.
 * The home screen's callbacks connect the features, either by selecting a recipe and switching to
 * the cookbook or by opening the reader.
 */
package com.mitaria.feature.main

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import androidx.navigation.compose.rememberNavController
import com.mitaria.feature.cookbook.CookbookScreen
import com.mitaria.feature.cookbook.CookbookViewModel
import com.mitaria.feature.home.HomeScreen
import com.mitaria.feature.home.HomeViewModel
import com.mitaria.feature.inbox.CatchInboxScreen
import com.mitaria.feature.inbox.InboxViewModel
import com.mitaria.feature.lockers.LockersScreen
import com.mitaria.feature.lockers.LockersViewModel
import com.mitaria.feature.profile.ProfileScreen
import com.mitaria.feature.profile.ProfileViewModel
import com.mitaria.feature.reader.ReaderScreen
import com.mitaria.feature.reader.ReaderViewModel
import com.mitaria.feature.settings.SettingsScreen
import com.mitaria.feature.settings.SettingsViewModel
import com.mitaria.ui.components.CatchBottomBar
import com.mitaria.ui.components.NavigationDestination

@Composable
fun MainScreen() {
    val navController = rememberNavController()
    
    // Simple navigation state for the main shell
    var currentDest by remember { mutableStateOf(NavigationDestination.HOME) }
    
    // ViewModels
    val homeViewModel: HomeViewModel = viewModel()
    // viewModel() returns the instance cached by the enclosing ViewModelStoreOwner, so each
    // screen's state survives switching tabs and recomposition.
    val inboxViewModel: InboxViewModel = viewModel()
    val cookbookViewModel: CookbookViewModel = viewModel()
    val lockersViewModel: LockersViewModel = viewModel()
    val settingsViewModel: SettingsViewModel = viewModel()
    val readerViewModel: ReaderViewModel = viewModel()

    // Recomposes whenever the home uiState emits; both the bottom bar's inbox badge and the recipe
    // lookup below read this snapshot.
    val homeState by homeViewModel.uiState.collectAsState()
    
    // Modal states
    var activeReaderItemId by remember { mutableStateOf<Long?>(null) }
    var activeRecipeItemId by remember { mutableStateOf<Long?>(null) }

    // While an id is set, the reader replaces the Scaffold entirely, so the bottom bar and the
    // tabs are not composed; clearing the id brings back whichever destination was last selected.
    if (activeReaderItemId != null) {
        // Keyed on the id, so the article loads once per distinct id rather than on every
        // recomposition, and a new id restarts the load.
        LaunchedEffect(activeReaderItemId) {
            readerViewModel.loadArticle(activeReaderItemId!!)
        }
        ReaderScreen(
            viewModel = readerViewModel,
            onDismiss = { activeReaderItemId = null }
        )
        // Returning early keeps the Scaffold out of composition while the reader is showing.
        return
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            CatchBottomBar(
                current = currentDest,
                onNavigate = { currentDest = it },
                inboxCount = homeState.inboxCount
            )
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Only the selected destination's screen stays in composition; leaving a tab disposes
            // its UI but not its view model.
            when (currentDest) {
                NavigationDestination.HOME -> {
                    HomeScreen(
                        viewModel = homeViewModel,
                        onNavigateToRecipe = { id ->
                            // Find the item and open it in the Cookbook
                            val item = homeState.catches.find { it.id == id }
                            if (item != null) {
                                // The lookup uses the last collected home state. If the id is not
                                // found there, no recipe is selected, but the switch to the
                                // cookbook still happens.
                                cookbookViewModel.selectRecipe(item)
                            }
                            currentDest = NavigationDestination.COOKBOOK
                        },
                        onNavigateToReader = { id -> activeReaderItemId = id }
                    )
                }
                NavigationDestination.INBOX -> {
                    CatchInboxScreen(viewModel = inboxViewModel)
                }
                NavigationDestination.COOKBOOK -> {
                    CookbookScreen(viewModel = cookbookViewModel)
                }
                NavigationDestination.LOCKERS -> {
                    LockersScreen(viewModel = lockersViewModel)
                }
                NavigationDestination.PROFILE -> {
                    // Although this view model is requested only inside this branch, later visits
                    // get the same cached instance from the owner.
                    val profileViewModel: ProfileViewModel = viewModel()
                    ProfileScreen(viewModel = profileViewModel)
                }
                NavigationDestination.SETTINGS -> {
                    SettingsScreen(viewModel = settingsViewModel)
                }
            }
        }
    }
}
