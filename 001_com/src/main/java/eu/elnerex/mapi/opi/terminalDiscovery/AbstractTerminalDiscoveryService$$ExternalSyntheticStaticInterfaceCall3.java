package eu.elnerex.mapi.opi.terminalDiscovery;

/* synthetic-static-interface-call */
public final class AbstractTerminalDiscoveryService$$ExternalSyntheticStaticInterfaceCall3
{

}
