/*
 * Mutable holder for a note's name, pitch and index. The three-argument constructor sets them, and
 * the no-argument one passes an empty name, pitch 0 and index 0 to it.
 */
package com.dradario.xylophone.objects;

/**
 * Simple class for storing some note's parameters.
 *
 */
public final class NoteInfo {
    private String noteName;
    private float pitch;

    private int index;

    public NoteInfo (String noteName, float pitch, int index) {
        this.noteName = noteName;
        this.pitch = pitch;
        this.index = index;
    }

    public NoteInfo() {
        this("", 0, 0);
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

};
