/*
 * Keeps one named setting as a string, together with its default and a type code. Code 1 is for
 * values read and written as strings, integers included, and code 2 is for booleans.
 */
package net.valmebex.settings;

public final class Setting
{
    private String key;
    private String value;
    private String defaultValue;
    private int type;

    // Integer settings are stored with the string type (1).
    Setting(String key, int defaultValue)
    {
        init(key, 1, String.valueOf(defaultValue));
    }

    Setting(String key, String defaultValue) {
        init(key, 1, defaultValue);
    }

    Setting(String key, boolean defaultValue) {
        init(key, 2, String.valueOf(defaultValue));
    }

    /**
     * The value starts equal to the default, so an untouched setting reports its default.
     */
    private void init(String key, int type, String defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public final int getType()
    {
        return type;
    }

    public final void setValue(int value)
    {
        this.value = String.valueOf(value);
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final void setValue(boolean value)
    {
        this.value = String.valueOf(value);
    }

    public final String getKey()
    {
        return key;
    }

    public final String getDefaultValue()
    {
        return defaultValue;
    }

    public final boolean getDefaultBoolean()
    {
        return Boolean.parseBoolean(defaultValue);
    }

    public final int getDefaultInt()
    {
        return Integer.parseInt(defaultValue);
    }

    public final String getValue()
    {
        return value;
    }

    public final boolean getBoolean()
    {
        // parseBoolean gives true only for "true" in any letter case; anything else, null
        // included, gives false.
        return Boolean.parseBoolean(value);
    }

    public final int getInt()
    {
        // Throws NumberFormatException when the value is not an integer, for example an empty
        // string or null.
        return Integer.parseInt(value);
    }
}
