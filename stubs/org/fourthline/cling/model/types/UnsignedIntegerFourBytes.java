// Stand-in for Cling (org.fourthline.cling, served by no registry here), handing the UPnP work on to jUPnP 3.0.4.
package org.fourthline.cling.model.types;

import org.jupnp.model.types.UnsignedVariableInteger;

/** The UPnP ui4 value, on jUPnP's unsigned integer. */
public final class UnsignedIntegerFourBytes extends UnsignedVariableInteger {

    public UnsignedIntegerFourBytes(long value) throws NumberFormatException {
        super(value);
    }

    public UnsignedIntegerFourBytes(String s) throws NumberFormatException {
        super(s);
    }

    @Override
    public Bits getBits() {
        return Bits.THIRTYTWO;
    }

    /** The same value as jUPnP's type, for the calls handed on to jUPnP. */
    public org.jupnp.model.types.UnsignedIntegerFourBytes toJupnp() {
        return new org.jupnp.model.types.UnsignedIntegerFourBytes(getValue());
    }
}
