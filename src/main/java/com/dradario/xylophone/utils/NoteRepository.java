/*
 * Loads two lists of notes, one from each of two bundled JSON files, and shares them through a
 * lazily created singleton. Each list keeps its file's order. The getters hand out the live
 * arrays, so a change made by one caller is seen by every other user.
 */
package com.dradario.xylophone.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.dradario.xylophone.objects.NoteInfo;

public class NoteRepository {
    private static volatile NoteRepository instance;

    private final Array<NoteInfo> notes = new Array<>();
    private final Array<NoteInfo> sharps = new Array<>();

    public NoteRepository() {
        loadNotes();
        loadSharps();
    }

    public static NoteRepository getInstance() {
        NoteRepository localInstance = instance;

        if (localInstance == null) {
            synchronized (NoteRepository.class) {
                localInstance = instance;

                if (localInstance == null) {
                    // The volatile field and the second check under the lock make getInstance
                    // build at most one repository, even when threads race on the first call.
                    instance = localInstance = new NoteRepository();
                }
            }
        }

        return localInstance;
    }

    private void loadNotes() {
        loadNoteFile("data/notes_for_soundfont.json", notes);
    }

    private void loadSharps() {
        loadNoteFile("data/sharps_for_soundfont.json", sharps);
    }

    /**
     * The file's root must be a JSON array; each element supplies name, freq and number, stored as
     * the note's name, pitch and index.
     */
    private void loadNoteFile(String path, Array<NoteInfo> array) {
        JsonReader reader = new JsonReader();
        JsonValue jRoot = reader.parse(Gdx.files.internal(path));
        NoteInfo info;
        for (int i = 0; i < jRoot.size; i++) {
            JsonValue jNote = jRoot.get(i);
            info = new NoteInfo();
            info.setNoteName(jNote.getString("name"));
            info.setPitch(jNote.getFloat("freq"));
            info.setIndex(jNote.getInt("number"));
            array.add(info);
        }
    }

    public Array<NoteInfo> getNotes() {
        return notes;
    }

    public Array<NoteInfo> getSharps() {
        return sharps;
    }
}
