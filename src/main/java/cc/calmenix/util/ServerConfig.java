package cc.calmenix.util;

/**
 * Server addresses read by the share screens.
 */
public final class ServerConfig
{
    /** Base of the share images; the image name is appended. */
    public static final String SHARE_IMAGE_BASE_URL = UrlConfig.shareImageBaseUrl;

    private ServerConfig()
    {
    }
}
