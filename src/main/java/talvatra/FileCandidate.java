/*
 * Holds one added working-copy file and its content, plus the removed files that MoveMatcher
 * matched to it while comparing.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

final class FileCandidate {

	final SvnTarget file;
	final FileContent info;
	final List<MovePair> matches = new ArrayList<>();

	FileCandidate(final SvnTarget file, final FileContent info) {
		this.file = file;
		this.info = info;
	}
}
