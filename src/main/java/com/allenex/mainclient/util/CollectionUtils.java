package com.allenex.mainclient.util;

import com.allenex.mainclient.entity.StudyLog;

import java.util.Collection;
import java.util.List;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * Title of a free course for the home cards: the name without surrounding blanks.
	 */
	public static String changeTitle(String name) {
		return name == null ? "" : name.trim();
	}

	/**
	 * Returns the reloaded logs, each keeping the status (delete button visibility) of the
	 * shown log with the same id.
	 */
	public static List<StudyLog> replaceStatus(List<StudyLog> shown, List<StudyLog> fresh) {
		if (isEmpty(shown) || fresh == null) {
			return fresh;
		}
		for (StudyLog log : fresh) {
			for (StudyLog old : shown) {
				if (old.getUid() == log.getUid()) {
					log.setStatus(old.getStatus());
					break;
				}
			}
		}
		return fresh;
	}
}
