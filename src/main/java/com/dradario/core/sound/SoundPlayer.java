package com.dradario.core.sound;

public abstract class SoundPlayer {

    public abstract void release();
}
