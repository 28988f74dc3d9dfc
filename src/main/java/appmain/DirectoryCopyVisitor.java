/*
 * Copies a directory tree from source into destination when used in a file walk. Each directory is
 * recreated at the same relative path before its contents are visited, and each file is copied
 * there, replacing any file already present.
 */
package appmain;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

class DirectoryCopyVisitor extends SimpleFileVisitor {
	final Path destination;
	final Path source;

	DirectoryCopyVisitor(Path destination, Path source)
	{
		this.destination = destination;
		this.source = source;
	}
	public FileVisitResult createTargetDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
		// Relativizing against source and resolving on destination keeps the layout; for source /a
		// and dir /a/b/c, the target is destination/b/c.
		Path targetDir = destination.resolve(this.source.relativize(dir));
		// Existing directories are reused, so copying into a partly filled tree works.
		if(!Files.exists(targetDir)) {
			Files.createDirectory(targetDir);
		}
		return FileVisitResult.CONTINUE;
	}

	public FileVisitResult copyTargetFile(Path file, BasicFileAttributes attrs) throws IOException {
		Files.copy(file, this.destination.resolve(this.source.relativize(file)).toFile().toPath(),
			StandardCopyOption.REPLACE_EXISTING);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
		return copyTargetFile((Path) file, attrs);
	}

	@Override
	public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
		return createTargetDirectory((Path) dir, attrs);
	}
}
