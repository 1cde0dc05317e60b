/**
 * Declares the module that exports the signature-capture and jpos API packages, requiring
 * java.desktop and java.xml transitively so modules reading this one can read them too.
 */
module eclipse.client.Jpos {
	requires java.base;
	requires transitive java.desktop;
	requires transitive java.xml;

	requires eclipse.framework.Logging;
	requires eclipse.client.NativeLibs;
	
	exports com.intuit.dms.jpos.signature;
	exports com.intuit.dms.jpos.signature.epad.comapi;
	exports jpos;
	exports jpos.config;
	exports jpos.config.simple;
	exports jpos.config.simple.xml;
	exports jpos.events;
	exports jpos.loader;
	exports jpos.loader.simple;
	exports jpos.profile;
	exports jpos.services;
	exports jpos.util;
	exports jpos.util.tracing;
}
