/*
 * Holds one row of the camera table as public mutable fields, which CameraDatabase fills when
 * reading and reads when saving.
 */
package app.camera;

import app.common.text.builder.StringBuilderUtil;

public class CameraRecord {
    public int id, speedLimit, type;
    public double longitude, latitude, direction;
    public String exception, note;

    @Override
    public String toString() {
        // Direction and exception are left out of this text.
        return StringBuilderUtil.newBuilder("Id:").append(id).append(" lon:").append(longitude)
            .append(" lat:").append(latitude).append(" speed:").append(speedLimit)
            .append(" type:").append(type).append(" note:").append(note).toString();
    }
}
