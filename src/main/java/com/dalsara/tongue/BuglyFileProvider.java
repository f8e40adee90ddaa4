/*
 * Subclasses FileProvider without changes, giving the app its own provider class.
 */
package com.dalsara.tongue;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
