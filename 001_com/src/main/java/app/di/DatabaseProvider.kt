package app.di

/** Binding type for the database access of the KDS; implemented by app.kds.DatabaseBinding. */
interface DatabaseProvider
