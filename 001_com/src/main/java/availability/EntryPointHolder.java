package availability;

/**
 * What the singleton component hands out to classes that are not injected (see
 * HelpFeatureEntryPoint); ContextAvailability is the one implementation.
 */
public interface EntryPointHolder {
}
