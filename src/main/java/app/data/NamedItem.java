package app.data;

import java.io.Serializable;

import app.ui.themes.a;

/**
 * Serializable item whose a() returns name unchanged.
 */
public class NamedItem implements a, Serializable {
    public String name;
    public String description;

    @Override
    public String a() {
        return name;
    }
}
