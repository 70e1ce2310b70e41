package app.kds.prefs

/** Binding type for the KDS preferences; implemented by ColumnCountRepository. */
interface PreferencesRepository
