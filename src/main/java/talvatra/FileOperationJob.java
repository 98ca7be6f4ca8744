/*
 * A job whose title, description and path come from a JobSource; the description joins the verb,
 * the word "for", the application name and the source name.
 */
package talvatra;

import java.nio.file.Path;
import java.util.concurrent.Executor;

class FileOperationJob extends AbstractJob {
  final JobSource source;

  FileOperationJob(JobSource source, Executor executor) {
    super(executor);
    this.source = source;
  }

  @Override
  protected String getTitle() {
    return this.source.title;
  }

  @Override
  protected String getDescription() {
    return this.source.verb + " for " + AppInfo.getName() + " " + this.source.name;
  }

  @Override
  protected Path getPath() {
    return this.source.path;
  }
}
