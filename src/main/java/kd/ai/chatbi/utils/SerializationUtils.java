/*
 * Deep-copies a serializable object through a serialize and deserialize round trip.
 */
package kd.ai.chatbi.utils;

import java.io.Serializable;

public class SerializationUtils {
    public static <T extends Serializable> T clone(T object){
        return org.apache.commons.lang3.SerializationUtils.clone(object);
    }

}
