package com.rsa.jcm.ec;

/**
 * {@code Version} allows access to current version information.  
 */
public final class Version
{
    /**
     * Only has static accessors, so it is never instantiated.
     */
    private Version () { }

    /**
     * A {@code String} that indicates version information. The returned 
     * {@code String} has the following components, in the specified order:
     *<ul>
     *<li>{@code productName-} - "BSAFE Java Crypto Module".</li>
     *<li>{@code versionString-} - The version string.</li>
     *<li>{@code buildDate-} - The build date.</li>
     *<li>{@code buildTime-} - The build time.</li>
     *</ul>
     */
    public static String getFullVersion ()
    {
        // The product name literal already ends with a space, so the result is the name, version,
        // build date and build time, each separated by a single space.
        return new StringBuffer()
            .append ("BSAFE Java Crypto Module ")
            .append (VersionConstants.VERSION_STRING).append (" ")
            .append (VersionConstants.BUILD_DATE).append (" ")
            .append (VersionConstants.BUILD_TIME).toString();
    }

    /**
     * Returns a {@code String} containing the product name.
     * @return Either {@code Java Crypto Module} or {@code Java Crypto Module 
     * FIPS140}, depending on whether the module runs as FIPS 140.
     */
    public static String getProductName ()
    {
        // Checked on every call, so the name follows the current FIPS mode rather than a value
        // fixed when the class loaded.
        return FipsMode.isFips140() ? "Java Crypto Module FIPS140" : "Java Crypto Module";
    }

    /**
     * Returns the current version number as a {@code double}.
     * @return The version number of the toolkit.
     */
    public static double getVersionDouble ()
    {
        // Same release as VERSION_STRING, in numeric form for comparisons.
        return VersionConstants.VERSION_DOUBLE;
    }

    /**
     * Returns a {@code String} containing the version.
     * @return A String that contains the version of the toolkit.
     */
    public static String getVersionString ()
    {
        return VersionConstants.VERSION_STRING;
    }
}
