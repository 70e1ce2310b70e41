package com.velralor.pos.help.presentation

object HelpContract {

    sealed interface Intent {
        /** The user tapped the "Help" entry in the overflow menu. */
        data object OnHelpClicked : Intent
    }

    /**
     * Effects are one-off events: each is delivered once, not kept as state.
     */
    sealed interface Effect {
        /** Open [url] in the in-app web view. */
        data class OpenHelpUrl(val url: String) : Effect
    }
}
