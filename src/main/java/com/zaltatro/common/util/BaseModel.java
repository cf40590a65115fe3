package com.zaltatro.common.util;

import java.io.Serializable;

/**
 * Base of the data models parsed from the server's replies; they can be passed in bundles.
 */
public abstract class BaseModel implements Serializable {
}
