/*
 * Mutable holder for the four values parsed from the upload-URL reply. Each stays null when the
 * reply lacks its key. The accessors are package-private, and Logger reads only the uri.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices;

public class LogUrlData
{
    String token = null;
    String hostName = null;
    String pathName = null;
    String uri = null;

    String getToken()
    {
        return token;
    }
    String getHostName()
    {
        return hostName;
    }
    String getPathName()
    {
        return pathName;
    }
    String getUri()
    {
        return uri;
    }

    void setToken(String string)
    {
        token = string;
    }
    void setHostName(String string)
    {
        hostName = string;
    }
    void setPathName(String string)
    {
        pathName = string;
    }
    void setUri(String string)
    {
        uri = string;
    }
}
