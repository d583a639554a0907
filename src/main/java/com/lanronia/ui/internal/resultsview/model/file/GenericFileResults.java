package com.lanronia.ui.internal.resultsview.model.file;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.internal.resultsview.model.ResultsTableModel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public abstract class GenericFileResults {
	private static Log log = ETLogFactory.getLog(SQLEditorPlugin.getDefault(), GenericFileResults.class);
	
	protected static final String ENCODING = "UTF-8";
	protected static final String NEW_LINE = System.getProperty("line.separator");
	protected static final String TAB = "\t";	
	private String resultsFileName;
	protected ResultsTableModel results;
	protected File file;
	protected RandomAccessFile writer;
	protected IFile exportFile;
	
	/** indicates if the file must be exported in the machine or not */
	protected boolean isExport=false;
	
	/**
	 * Instantiates the {@link GenericFileResults} for created a temp file and write the results contained in the results {@link ResultsTableModel}.
	 * @param results the {@link ResultsTableModel} containing data.
	 * @param fileType the file extension.
	 */
	protected  GenericFileResults(ResultsTableModel results,String fileType){
		this.results=results;
		resultsFileName = SQLEditorPlugin.getDefault().getStateLocation().toOSString() + File.separator +"results" + System.currentTimeMillis()+fileType;
	}

	/**
	 * Instantiates the {@link GenericFileResults} for writing data contained in the results {@link ResultsTableModel} to the file with name specify by path.
	 * @param results the {@link ResultsTableModel} containing data.
	 * @param path the file path.
	 * @param isExport if true the file is to be exported in the machine.
	 */
	protected  GenericFileResults(ResultsTableModel results,String path,boolean isExport){
		this.results=results;
		this.resultsFileName=path;
		setExport(isExport);
	}
	
	/**
	 * Opens the file to write its content
	 */
	protected void openFile(){
		if (writer==null) {
			try {
				if(isExport && exportFile==null){
					IPath pth=new Path(resultsFileName);
					boolean exists=ETTalonCore.getWorkspace().getRoot().getFile(pth).exists();
					if(!exists)
						ETTalonCore.createFile(pth.removeLastSegments(1),pth.lastSegment());
					this.exportFile=ETTalonCore.getWorkspace().getRoot().getFile(pth);
					this.resultsFileName=exportFile.getLocation().toOSString();
				}else{
					file=new File(resultsFileName);
				}					
				writer = new RandomAccessFile(resultsFileName, "rw");
				if(isExport && file==null) // an export replaces what the file held when it is first opened; reopened, it is written on
					writer.setLength(0);
			} catch (IOException e) {
				log.error(e.getLocalizedMessage(), e);
			} catch (CoreException e) {
				log.error(e.getLocalizedMessage(), e);
			}
		}
	}
	
	/**
	 * Closes the file accesed 
	 */
	public void closeFile(){
		try {
			if(writer!=null)
			{
				writer.close();
				writer = null;
				if(exportFile!=null)
					exportFile.refreshLocal(0, new NullProgressMonitor());
			}
		} catch (CoreException e){
			log.error(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			log.error(e.getLocalizedMessage(), e);
		}
	}
	
	/*
	 * Deletes the non-export file, or schedules its deletion on exit if it cannot be deleted now.
	 */
	public void removeUnderlyingFile(){
		if(!isExport){
			if (file != null) {
				if(file.exists()&&(!file.delete()))
					file.deleteOnExit();
			}
		}
	}
	
	protected void writeTag(int tabCount, String tag) throws IOException{
			writer.writeBytes(StringUtils.rightPad(TAB, tabCount, TAB));
			writer.write(tag.getBytes(ENCODING));
			writer.writeBytes(NEW_LINE);
	}
	
	protected void writeTag(String tag) throws IOException{
		writer.writeBytes(tag);
		writer.writeBytes(NEW_LINE);
}
	
	/**
	 * Returns the path location of the results file.
	 * 
	 * @return the path location of the results file.
	 */
	public String getURL() {
		return this.resultsFileName;
	}
	
	/**
	 * Returns the results used for generated the file.
	 * 
	 * @return the results used for generated the file.
	 */
	public ResultsTableModel getResults(){
		return results;
	}
	
	/**
	 * Builds the content according to the type of results that is intend to present.
	 * The content is written into a file in the system and the path returned by 
	 * {@link #getURL()}
	 * @return true if the content was successfully generated.
	 */
	public final boolean generateContent(){
		boolean result=false;
		if (ResultsTableModel.MESSAGE_TYPE==results.getType()){
			result=generateMessageContent();
		}else if (ResultsTableModel.RESULTSET_TYPE==results.getType()){
			result=generateResultsetContent();
		}
		return result;
	}

	/**
	 * Builds the content which contains exception messages of queries.
	 * @return true if the content was successfully generated.
	 */
	protected abstract boolean generateMessageContent();

	/**
	 * Builds the content which contains data resulted from queries.
	 * @return true if the content was successfully generated.
	 */
	protected abstract boolean generateResultsetContent();

	/**
	 * Returns true if it is for an export.
	 * @return true if it is for an export.
	 */
	protected boolean isExport() {
		return isExport;
	}

	/**
	 * Sets isExport.
	 * @param isExport true if it is for an export.
	 */	
	protected void setExport(boolean isExport) {
		this.isExport = isExport;
	}
	
	/**
	 * Returns the type.
	 * @return the type.
	 */	
	public int getType(){
		return results.getType();
	}
	
}
