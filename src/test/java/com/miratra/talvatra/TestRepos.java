/*
 * Creates a fresh local repository with SVNKit's FS backend in a temporary folder, checks out a
 * working copy of it and commits four files as its first revision. The JavaHL client field is
 * shared by checkout and commit and is open to tests for direct queries. Each commit call commits
 * the whole working copy recursively with the message it is given.
 */
package com.miratra.talvatra;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.apache.subversion.javahl.ISVNClient;
import org.apache.subversion.javahl.types.Depth;
import org.apache.subversion.javahl.types.Revision;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.javahl17.SVNClientImpl;

/**
 * Test helper: a {@code file://} repository (revision-property changes allowed) and a working
 * copy of it whose first revision holds {@code a.txt}, {@code b.txt}, {@code c.txt} and
 * {@code sub/d.txt}.
 */
final class TestRepos {
    final Path repository;
    final String url;
    final Path workingCopy;
    /**
     * Each instance owns its own client, which tests also use to read properties and status.
     */
    final ISVNClient client = SVNClientImpl.newInstance();

    TestRepos() throws Exception {
        FSRepositoryFactory.setup();
        Path dir = Files.createTempDirectory("talvatra-repos");
        repository = dir.resolve("repo");
        // The second argument enables revision-property changes, and the third leaves an existing
        // repository untouched, which cannot occur in a new temporary folder.
        url = SVNRepositoryFactory.createLocalRepository(repository.toFile(), true, false).toString();
        workingCopy = checkout(dir.resolve("wc"));
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "sub/d.txt"}) {
            Files.createDirectories(workingCopy.resolve(name).getParent());
            Files.writeString(workingCopy.resolve(name), name + "\nline 2\nline 3\n");
        }
        client.add(workingCopy.resolve("a.txt").toString(), Depth.infinity, false, false, false);
        client.add(workingCopy.resolve("b.txt").toString(), Depth.infinity, false, false, false);
        client.add(workingCopy.resolve("c.txt").toString(), Depth.infinity, false, false, false);
        // Adding sub with infinite depth also schedules sub/d.txt, which is why it is not added on
        // its own.
        client.add(workingCopy.resolve("sub").toString(), Depth.infinity, false, false, false);
        commit("first");
    }

    Path checkout(Path target) throws Exception {
        client.checkout(url, target.toString(), Revision.HEAD, Revision.HEAD, Depth.infinity, false, false);
        return target;
    }

    void commit(String message) throws Exception {
        // The message callback ignores its argument and returns the given message for every
        // commit.
        client.commit(Set.of(workingCopy.toString()), Depth.infinity, false, false, null, null,
                info -> message, null);
    }

    /**
     * Builds the file URL from the path alone, without opening or creating a repository.
     */
    static String fileUrl(Path repository) throws Exception {
        return SVNURL.fromFile(repository.toFile()).toString();
    }
}
