/*
 * Serves as a file-tree visitor; postVisitDirectory runs after a directory's entries, so a folder
 * emptied by visitFile, and then its emptied parents, are removed.
 */
package com.miratra.sc.application;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import talvatra.Logger;

/**
 * Deletes the files of a directory tree last modified before a cutoff, and the directories
 * below the root that this leaves empty.
 */
final class DirectoryCleaner extends SimpleFileVisitor<Path> {
	private final Path root;
	private final long cutoffMillis;
	private final Logger log;

	DirectoryCleaner(Path root, long cutoffMillis, Logger log) {
		this.root = root;
		this.cutoffMillis = cutoffMillis;
		this.log = log;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
		// The test is strict: with a cutoff of 2000 ms, a file modified at 1999 is deleted and one
		// at 2000 stays.
		if (attrs.lastModifiedTime().toMillis() < cutoffMillis) {
			delete(file);
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
		// The root itself is kept; equals compares paths as given, so root must match the form the
		// walk starts from.
		if (!dir.equals(root)) {
			try (var children = Files.list(dir)) {
				if (children.findAny().isEmpty()) {
					delete(dir);
				}
			}
		}
		return FileVisitResult.CONTINUE;
	}

	private void delete(Path path) {
		try {
			Files.delete(path);
		} catch (IOException e) {
			log.warn("Failed to delete " + path, e);
		}
	}
}
