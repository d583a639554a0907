package com.lanronia.ui.sqleditor;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IAnnotationModelFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * The annotation model factory used for SQL editor instances. If the file being
 * edited exists in the workspace, a file annotation model will be created.
 * Otherwise, a simple annotation model instance will be created.
 */

public class SQLAnnotationModelFactory implements IAnnotationModelFactory
{
	public IAnnotationModel createAnnotationModel(IPath location)
	{
		IFile file = FileBuffers.getWorkspaceFileAtLocation(location);

		if (file == null)
			return new SQLAnnotationModel();
		else
			return new SQLFileAnnotationModel(file);
	}
}
