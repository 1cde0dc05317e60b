/** Stand-in for the framework's logging module: hands on to java.util.logging. */
module eclipse.framework.Logging {
	requires java.logging;

	exports com.intuit.dms.framework.logging;
}
