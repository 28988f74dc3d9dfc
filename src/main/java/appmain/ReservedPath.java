package appmain;

import java.nio.file.Path;

/**
 * A path handed out by {@link FileUtils#reserveUniquePath}, with the " (N)" index it was given
 * (null when the name has none).
 */
public class ReservedPath
{
    final Path path;
    /**
     * Boxed so that null can mean no index; unbox it only after a null check.
     */
    final Integer index;

    ReservedPath(Path path, Integer index)
    {
        this.path = path;
        this.index = index;
    }

    public Path getPath()
    {
        return path;
    }
}
