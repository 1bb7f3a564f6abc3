// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.support.renderingcontrol;

import org.fourthline.cling.model.types.ErrorCode;
import org.jupnp.model.action.ActionException;

/** A RenderingControl action's UPnP error; jUPnP answers the control point with its code. */
public class RenderingControlException extends ActionException {

    public RenderingControlException(ErrorCode errorCode, String message) {
        super(errorCode.getCode(), message);
    }
}
