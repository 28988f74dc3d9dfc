/*
 * Keys of TmpDirs' folder map, one for each per-user subfolder.
 */
package appmain;

public enum FileCategory {
  Screenshots, Videos
}
