/*
 * Holds cookie attributes as package-visible strings and renders them in Set-Cookie header form.
 */
package com.daltelin.core.runtime;

/** Web cookie representation.
 *  This is just a simple data-only class to hold the cookie information
 */
public class WebCookie
{
    String name = null;
    String expires = null;
    String value = null;
    String path = null;
    String domain = null;
    String secure = null;

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer(100);
        
        // With a null value the result is empty even if other fields are set. For name "id", value
        // "7" and path "/" the result is "id=7; path=/"; secure is appended as stored.
        if(value!=null)
        {
            sb.append(name + "=" + value);
            
            if(expires!=null)
                sb.append("; expires=" + expires);
            
            if ( domain != null )
                sb.append("; domain=" + domain);
            
            if ( path != null ) 
                sb.append("; path=" + path);
            
            if ( secure != null ) 
                sb.append("; " + secure); 
        }
        
        return sb.toString();
    }
}
