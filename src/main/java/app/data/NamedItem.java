package app.data;

import java.io.Serializable;

import app.ui.themes.NameProvider;

/**
 * Serializable item whose getName() returns name unchanged.
 */
public class NamedItem implements NameProvider, Serializable {
    public String name;
    public String description;

    @Override
    public String getName() {
        return name;
    }
}
