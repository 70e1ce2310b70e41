package app.di

/** Binding type for the configuration file of the KDS; implemented by app.kds.ConfigBinding. */
interface ConfigProvider
