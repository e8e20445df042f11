package com.ralroren.ui;

import com.ralroren.data.reader.epg.model.EpgProgram;

/**
 * Simple Object used to display EpgPrograms in the Adapter list and maintain
 * references on what program is playing.
 */
public final class ProgramItem{
    /**
     * Only type 0 permits getProgram; any other value makes it throw.
     */
    public int type;
    public boolean nowPlaying = false;
    private final EpgProgram program;

    public ProgramItem(EpgProgram program) {
        this.program = program;
        type = 0;
    }

    /**
     * Throws unless type is 0, so callers that change type must not call it.
     */
    public final EpgProgram getProgram(){

        if(type == 0){
            return program;
        }else{
            throw new IllegalStateException("Item type is not ROGRAM_ITEM");
        }
    }
}
