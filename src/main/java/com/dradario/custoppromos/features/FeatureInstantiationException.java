package com.dradario.custoppromos.features;

public class FeatureInstantiationException extends Exception {

    public FeatureInstantiationException(String message) {
        super(message);
    }
}
