/*
 * Subclasses FileProvider unchanged, giving the app its own provider class for sharing files.
 */
package org.valvolor.app.Utils

import androidx.core.content.FileProvider

class ExportFileProvider : FileProvider()
