/*
 * A checked Throwable recording which validator class rejected a module's output and which resolve
 * strategy was in use, with the validator's class name put in the message.
 */
package com.dradario.custoppromos.exceptions;

import com.dradario.custoppromos.ModuleOutputValidator;
import com.dradario.custoppromos.ModuleResolveStrategy;

public class ModuleOutputNotValidated extends Throwable {
    private final Class<? extends ModuleOutputValidator> validatorClass;
    private final ModuleResolveStrategy resolvingType;

    public ModuleOutputNotValidated(
            Class<? extends ModuleOutputValidator> validatorClass,
            ModuleResolveStrategy resolvingType
    ) {
        // validatorClass must be non-null, since its name is read here.
        super("Output of module not validated with validator : " + validatorClass.getName());
        this.validatorClass = validatorClass;
        this.resolvingType = resolvingType;
    }

    public ModuleResolveStrategy getResolvingType() {
        return resolvingType;
    }
}
