/*
 * Serializable text entry with title, subtitle, extra, detail and an optional link.
 */
package app.data;

import java.io.Serializable;

public class Note implements Serializable {
    public String title;
    public String subtitle;
    public String extra;
    public String detail;
    public String link = null;
}
