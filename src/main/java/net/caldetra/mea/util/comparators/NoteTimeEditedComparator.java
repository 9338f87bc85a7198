package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.greenDao.Note;

/**
 * Orders notes by their last edit, newest first: by modifiedUnixTS when both notes have one,
 * otherwise by the creation time text ("yyyy-MM-dd HH:mm:ss").
 */
public class NoteTimeEditedComparator implements Comparator<Note> {

    @Override
    public int compare(Note lhs, Note rhs) {
        if (lhs.getModifiedUnixTS() != null && rhs.getModifiedUnixTS() != null) {
            return Long.compare(rhs.getModifiedUnixTS(), lhs.getModifiedUnixTS());
        }
        String left = lhs.getTime() == null ? "" : lhs.getTime();
        String right = rhs.getTime() == null ? "" : rhs.getTime();
        return right.compareTo(left);
    }
}
