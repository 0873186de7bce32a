package app.config;

/**
 * Data object for configuration values.
 * This is a simple data class with many public fields.
 */
public final class ConfigData implements Cloneable {
    /**
     * String fields start empty rather than null, so callers can use them without null checks.
     */
    public String label = "";
    public String token = "";
    public String host = "";
    public String path = "";
    public String user = "";
    public String region = "";
    public String theme = "";
    public String locale = "";
    public String mode = "";
    /**
     * Numbers start at zero; nothing here limits their range.
     */
    public int retryCount = 0;
    public String encoding = "";
    public long timeoutMillis = 0;
    public int port = 0;
    public boolean enabled = false;
    public String scheme = "";
    public String provider = "";
    public String namespace = "";
    public long lastModified = 0;
    public int flags = 0;
}
