/*
 * Turns SQL-editor transformation markers and annotations into quick-fix resolutions. Each public
 * entry point first gets a transformation type and a parser version. For a marker, these come from
 * its TRANSFORMATION_TYPE attribute and from the file it is on; for an annotation, they come from
 * the annotation itself. The private factory getResolution then builds one new resolution, or null
 * if none applies. For NULL_COMPARISON, the caller then tells the resolution its comparison
 * operator from the same marker or annotation, so the fix is configured before it is returned.
 */
package com.lanronia.ui.sqleditor.internal.corrections;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.support.resources.SQLFileUtil;
import com.lanronia.ui.sqleditor.internal.annotations.IQuickFixableTransformationAnnotation;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.AbsFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.ArithmeticExpressionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.CoalesceFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.ConvertDataTruncFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.ConvertFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.IncompatibleTypesExpressionResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.IsNullFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.LenFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.LengthFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.NullColumnResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.NvlFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.RoundFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.SubstrFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.SubstringFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.ToCharFunctionOptimizationResolution;
import com.lanronia.ui.sqleditor.internal.corrections.expressions.TruncFunctionOptimizationResolution;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Generates corrections for transformation related markers or annotations.
 */
public class SQLTransformationResolutionGenerator implements IMarkerAnnotationResolutionGenerator
{   
    /**
     * Constants array.
     */
    private static final IMarkerAnnotationResolution[] NO_RESOLUTIONS = new IMarkerAnnotationResolution[0];

    /**
     * Builds a resolution exactly as getResolutions does but throws it away; the answer is true
     * only when the transformation is licensed for the file's server type and the type has a case
     * in the factory.
     */
    public boolean hasResolutions(final IMarker marker)
    {
        // Only a file has a parser version, so markers on other resources, such as folders or
        // projects, never get a fix.
        if (!(marker.getResource() instanceof IFile))
        {
            return false;
        }
        IFile file = (IFile)marker.getResource();
        EnumParserVersion parserVersion = SQLFileUtil.getParserVersion(file);
        // A marker without the attribute falls back to NONE, which has no case in the factory and
        // so yields no resolution.
        String strTransformationType = marker.getAttribute("TRANSFORMATION_TYPE", EnumTransformationType.NONE.name());
        // valueOf throws IllegalArgumentException if the attribute holds a name that is not an
        // EnumTransformationType constant.
        EnumTransformationType type = EnumTransformationType.valueOf(strTransformationType);
        
        IMarkerAnnotationResolution resolution = getResolution(type, parserVersion);           
        if (resolution != null) { return true; }
        return false;
    }

    /**
     * Returns at most one resolution per marker: an array holding the single fix, or the shared
     * empty array.
     */
    @Override
    public IMarkerAnnotationResolution[] getResolutions(final IMarker marker)
    {
        if (!(marker.getResource() instanceof IFile))
        {
            return NO_RESOLUTIONS;
        }
        IFile file = (IFile)marker.getResource();
        EnumParserVersion parserVersion = SQLFileUtil.getParserVersion(file);
        String strTransformationType = marker.getAttribute("TRANSFORMATION_TYPE", EnumTransformationType.NONE.name());
        EnumTransformationType type = EnumTransformationType.valueOf(strTransformationType);
        
        IMarkerAnnotationResolution resolution = getResolution(type,parserVersion);
        if (resolution != null) // if its not, then there must be no problem to fix
        {
            // Binds the fresh resolution to this marker, so applying the fix acts on the marker it
            // was offered for.
            resolution.setMarker(marker);
            // The cast holds because the factory maps NULL_COMPARISON only to
            // NullComparisonResolution; changing that mapping would break this line with a
            // ClassCastException.
            if (type == EnumTransformationType.NULL_COMPARISON)
                ((NullComparisonResolution)resolution).determineComparisonOperator(marker);
            return new IMarkerAnnotationResolution[] {resolution};
        }
        else
            return NO_RESOLUTIONS;
    }
    
    /**
     * Annotation variant: type and parser version come from the annotation, no marker is attached,
     * and any annotation that is not quick-fixable gets the empty array.
     */
    @Override
    public IMarkerAnnotationResolution[] getResolutions(Annotation annotation) 
    {
    	IMarkerAnnotationResolution[] maRes = NO_RESOLUTIONS;
    	if (annotation instanceof IQuickFixableTransformationAnnotation)
    	{
    		IQuickFixableTransformationAnnotation ann = (IQuickFixableTransformationAnnotation)annotation;
    		IMarkerAnnotationResolution resolution = getResolution(ann.getTransformationType(), ann.getParserVersion());
    		if (resolution != null)
    		{
    			if (ann.getTransformationType() == EnumTransformationType.NULL_COMPARISON)
                    ((NullComparisonResolution)resolution).determineComparisonOperator(annotation);
    			maRes = new IMarkerAnnotationResolution[] {resolution};
    		}
            
    	}
		return maRes;
	}
    
    /**
     * Unlike the array-returning variant, this returns null when there is no fix, and passes the
     * editor so the null-comparison operator can be read with the editor's help.
     */
    public IMarkerAnnotationResolution getResolution(Annotation annotation, ITextEditor textEditor) {
    	IMarkerAnnotationResolution maRes = null;
    	if (annotation instanceof IQuickFixableTransformationAnnotation)
    	{
    		IQuickFixableTransformationAnnotation ann = (IQuickFixableTransformationAnnotation)annotation;
    		maRes = getResolution(ann.getTransformationType(), ann.getParserVersion());
    		if (maRes != null)
    			if (ann.getTransformationType() == EnumTransformationType.NULL_COMPARISON)
    				((NullComparisonResolution)maRes).determineComparisonOperator(annotation, textEditor);
    		
    	}
    	return maRes;
    }
    
    /**
     * Collects one resolution per quick-fixable annotation that has a fix, in input order; other
     * annotations are skipped, and empty input gives an empty list.
     */
    public List<IMarkerAnnotationResolution> getResolutions(List<Annotation> annotations, ITextEditor editor) 
    {
    	List<IMarkerAnnotationResolution> markerResolutions = new ArrayList<IMarkerAnnotationResolution>();
    	for (Annotation annotation : annotations)
    	{
	    	if (annotation instanceof IQuickFixableTransformationAnnotation)
	    	{
	    		IQuickFixableTransformationAnnotation ann = (IQuickFixableTransformationAnnotation)annotation;
	    		IMarkerAnnotationResolution resolution = getResolution(ann.getTransformationType(), ann.getParserVersion());
	    		if (resolution != null)
	    		{
	    			if (ann.getTransformationType() == EnumTransformationType.NULL_COMPARISON)
	                    ((NullComparisonResolution)resolution).determineComparisonOperator(annotation, editor);
	    			markerResolutions.add(resolution);
	    		}
	            
	    	}
    	}
		return markerResolutions;
	}
    
	/**
	 * Factory shared by every entry point. The license check runs first: if the server type
	 * derived from the version is not licensed, every type returns null. Otherwise each case fixes
	 * the severity passed to the resolution and, for several types, picks a dialect-specific
	 * class. For example, SUBSTR_FUNCTION_OPTIMIZATION gives
	 * SubstringFunctionOptimizationResolution on SQL Server or Sybase and
	 * SubstrFunctionOptimizationResolution on any other dialect.
	 */
	private IMarkerAnnotationResolution getResolution(EnumTransformationType type, EnumParserVersion version) 
	{
		IMarkerAnnotationResolution resolution = null;
        if (ETLicenseManager.isTransformationLicensed(getServerType(version)))
        {
            switch (type)
            {
            case NULL_COLUMN:
                resolution = new NullColumnResolution(IMarker.SEVERITY_ERROR);
                break;
            case NULL_COMPARISON:
                resolution = new NullComparisonResolution(IMarker.SEVERITY_ERROR);
                break;
            case CARTESIAN_PRODUCT:
                resolution = new CartesianProductResolution(IMarker.SEVERITY_WARNING);
                break;
            case INVALID_OUTER_JOIN:
                // Sybase and SQL Server share one outer-join fix; every other dialect, including
                // DB2 and MySQL, gets the Oracle variant.
                if (version.isSybase() || version.isSqlServer())
                    resolution = new InvalidOuterJoinResolution(IMarker.SEVERITY_WARNING);
                else
                    resolution = new OracleInvalidOuterJoinResolution(IMarker.SEVERITY_WARNING);
                break;
            case HAVING_EXPRESSIONS:
                resolution = new HavingExpressionsResolution(IMarker.SEVERITY_ERROR);
                break;
            case TRANSITIVITY_CORRECTION:
                resolution = new TransitivityProblemResolution(IMarker.SEVERITY_WARNING);
                break;
            case PUSH_SUBQUERY:
                resolution = new PushSubqueryResolution(IMarker.SEVERITY_ERROR);
                break;
            case ABS_FUNCTION_OPTIMIZATION:
                resolution = new AbsFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            case SUBSTR_FUNCTION_OPTIMIZATION:
                // The same Sybase/SQL Server versus everything-else split chooses the class for
                // the substring, length, trunc and to_char cases below.
                if (version.isSybase() || version.isSqlServer())
                    resolution = new SubstringFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                else
                    resolution = new SubstrFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            case LENGTH_FUNCTION_OPTIMIZATION:
                if (version.isSybase() || version.isSqlServer())
                    resolution = new LenFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                else
                    resolution = new LengthFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            case ROUND_FUNCTION_OPTIMIZATION:
                resolution = new RoundFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            case TRUNC_FUNCTION_OPTIMIZATION:
                if (version.isSybase() || version.isSqlServer())
                    resolution = new ConvertDataTruncFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                else
                    resolution = new TruncFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            case TO_CHAR_FUNCTION:
            {
                if (version.isSybase() || version.isSqlServer())
                    resolution = new ConvertFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                else
                    resolution = new ToCharFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            }
            case INCOMPATIBLE_TYPES:
                resolution = new IncompatibleTypesExpressionResolution(IMarker.SEVERITY_ERROR);
                break;
            case ISNULL_FUNCTIONS_OPTIMIZATION:
                // DB2 is tested first, so DB2 always gets the COALESCE fix; Sybase and SQL Server
                // get ISNULL, and all remaining dialects get NVL.
                if (version.isDB2())
                    resolution = new CoalesceFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                else if (version.isSybase() || version.isSqlServer())
                    resolution = new IsNullFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                else
                    resolution = new NvlFunctionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            case ARITHMETICAL_OPTIMIZATION:
                resolution = new ArithmeticExpressionOptimizationResolution(IMarker.SEVERITY_ERROR);
                break;
            // Types without a case, NONE among them, have no quick fix and give null.
            default:
                resolution = null;
                break;
            }
        }
		return resolution;
	}

    /**
     * Tests the version against each dialect in a fixed order (DB2, MySQL, Oracle, OS390, SQL
     * Server, Sybase), and the first match wins; if none match, the result is NOTFOUND, which is
     * then passed to the license check.
     */
    private EnumServerType getServerType(EnumParserVersion version)
    {
    
        EnumServerType serverType = EnumServerType.NOTFOUND;
        
        if (version.isDB2())
            serverType = EnumServerType.DB2;
        else if (version.isMySQL())
            serverType =  EnumServerType.MYSQL;
        else if (version.isOracle())
           serverType =  EnumServerType.ORACLE;
        else if (version.isOS390())
            serverType = EnumServerType.OS390;
        else if (version.isSqlServer())
            serverType = EnumServerType.SQLSERVER;
        else if (version.isSybase())
            serverType = EnumServerType.SYBASE;
        return serverType;
    }
}
