/*
 * Turns completion elements into display labels, each a text plus an icon, for the SQL
 * content-assist list. getLabel returns elements that are already presentations unchanged and
 * builds a text-only label when the element has no model. Otherwise it hands a database-object
 * model or a column model to one of two nested helper classes, which compose the text and pick the
 * image. Both helpers produce text shaped like "completion - (type) qualification", and columns
 * add ": datatype" when a datatype name is known. The optional content provider set by the
 * constructors reaches only the column helper, where it drives identifier delimiting and datatype
 * descriptions.
 */
package com.lanronia.ui.internal.sqlassist.completion;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.QuoteName;
import com.lanronia.dbconnection.QuoteNameFactory;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.core.DatatypeProvider;
import com.lanronia.dbobject.core.FactoryDatatypeProvider;
import com.lanronia.dbobject.generic.Column;
import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.FactoryObjectRoot;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseColumnElement;
import com.lanronia.talon.core.sqlassist.models.ETDatabaseElement;
import com.lanronia.talon.core.sqlassist.models.IETCompletionElement;
import com.lanronia.talon.core.sqlassist.models.IETDatabaseObject;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.icons.ETIconManager;
import com.lanronia.talon.ui.icons.ETSharedImageEnum;
import com.idera.sql.model.commands.ifaces.dml.ISelectColumn;
import com.idera.sql.model.ifaces.ISQLFragment;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Image;

/**
 * Default label provider for suggestions
 */
public class SQLCompletionLabelProvider implements ISQLCompletionLabelProvider {
    /**
     * Stays null after the no-arg constructor or after the IETContentProvider constructor is given
     * a provider of another kind; column labels then keep table names undelimited and format
     * datatypes with a fixed server-type formatter.
     */
    private IETDBContentProvider dbProvider;
    
    /**
     * Builds the text and icon for non-column database objects; getLabel creates one per call from
     * the element and its model.
     */
    private static class DatabaseElementProvider {
        protected IETCompletionElement completion;
        protected ETDatabaseElement model;

        public DatabaseElementProvider(IETCompletionElement completion, ETDatabaseElement model) {
            this.completion = completion;
            this.model = model;
        }

        /**
         * The object type from getObjectType is turned into an ETElementTypeEnum through its
         * numeric type, then into a shared image; if the type is missing, the lookup yields
         * UNDEFINED.
         */
        public Image getImage() {
            ETElementTypeEnum objectType = (getObjectType() != null) ? ETElementTypeEnum.getEnum(getObjectType().getType()) : null;
            ETSharedImageEnum imageEnum = (objectType != null) ? getImageEnum(objectType) : ETSharedImageEnum.UNDEFINED;

            Image image = ETIconManager.getSharedCachedImage(imageEnum);

            return image;
        }

        /**
         * @return Display string for the proposal
         */
        public String getDisplayText() {
            // Example: completion "EMP", type text T and qualification "HR" give "EMP - (T) HR";
            // trim drops the trailing space when the qualification is empty.
            String displayString = MessageFormat.format("{0} - ({1}) {2}", getCompletion(), getObjectTypeText(),
                    getQualification());
            return displayString.trim();
        }

        /**
         * The type is read from the completion's own model, which getLabel has already checked to
         * be an ETDatabaseElement, so the cast below holds. For a FUNCTION or PROCEDURE the
         * parameter list is appended, e.g. "GET_SAL" becomes "GET_SAL(NUMBER ID)".
         */
        protected String getCompletion() {
            String completionString = completion.getCompletion();
            IETDatabaseObject dbObject = completion.getModel();
            if ((dbObject.getType() == EnumObjectType.FUNCTION) || (dbObject.getType() == EnumObjectType.PROCEDURE)) {
                completionString = completionString.concat(processRoutineParameters((ETDatabaseElement) dbObject));
            }
            return completionString;
        }

        /**
         * Appends type (String), name of data parameters from a SP /function. Wraps list in parantheses (<type1>
         * <arg1>,<type2> <arg2>,etc..)
         * 
         * @param routine Routine for processing. Must not be NULL.
         * @return Formatted parameters of the routine. Parameters come in order ((<datatype> <name>,<datatype>
         *         <name>)).
         */
        private String processRoutineParameters(ETDatabaseElement routine) {
            StringBuilder sb = new StringBuilder();
            sb.append('(');

            // populate the parameters in a for loop
            List<ETDatabaseColumnElement> parameters = routine.getChildren();
            // The loop writes every parameter but the last with a trailing comma, then the last
            // one alone, so no comma ends the list; parameters "INT A" and "B" give "(INT A,B)". A
            // null or empty list gives "()".
            if ((parameters != null) && (!parameters.isEmpty())) {
                int i = 0;
                for (; i < (parameters.size() - 1); ++i) {
                    ETDatabaseColumnElement param = parameters.get(i);
                    sb.append(getTypeAndName(param));
                    sb.append(',');
                }
                ETDatabaseColumnElement param = parameters.get(i);
                sb.append(getTypeAndName(param));
            }

            sb.append(')');

            return sb.toString();
        }

        /**
         * Format parameter in the <datatype> <name> format
         * 
         * @param param Parameter
         * @return Text of parameter declaration
         */
        private String getTypeAndName(ETDatabaseColumnElement param) {
            StringBuilder paramBuilder = new StringBuilder();
            // The datatype is skipped when null or empty, leaving only the name; otherwise it is
            // uppercased, so "varchar2" and "NAME" give "VARCHAR2 NAME".
            if (StringUtils.isNotEmpty(param.getDatatypeName())) {
                paramBuilder.append(param.getDatatypeName().toUpperCase());
                paramBuilder.append(' ');
            }
            paramBuilder.append(param.getName());
            return paramBuilder.toString();
        }

        /**
         * Returns the model's own type if set, else the type of its first resolution, else null;
         * getImage, getObjectTypeText and getQualification all depend on this result.
         */
        protected EnumObjectType getObjectType() {
            EnumObjectType objectType = model.getType();
            if (objectType != null) {
                return objectType;
            }

            // type of column name may not be set. Use type of first resolution. If no resolutions, null is returned.
            ETDatabaseElement[] resolutions = model.getResolutions();
            if ((resolutions != null) && (resolutions.length > 0)) {
                objectType = model.getResolutions()[0].getType();
            }

            return objectType;
        }

        /**
         * Gives e.g. "T ALIAS" for an aliased element and "T" otherwise, or just the alias label
         * when the type is unknown; the space is written only when a type name precedes it.
         */
        protected StringBuilder getObjectTypeText() {
            StringBuilder objectTypeBuf = new StringBuilder();

            ETElementTypeEnum objectType = (getObjectType() != null) ? ETElementTypeEnum.getEnum(getObjectType().getType()) : null;
            if (objectType != null) {
                objectTypeBuf.append(objectType.getName());
            }

            if (getAlias() != null) {
                if (objectTypeBuf.length() > 0) {
                    objectTypeBuf.append(' ');
                }
                objectTypeBuf.append(Messages.SQLCompletionProcessorAliasLabel);
            }

            return objectTypeBuf;
        }

        /**
         * @return Qualifications of the element not located in the completion
         */
        protected StringBuffer getQualification() {
            // Parts are joined with '.', and qualificationNotEmpty records whether anything has
            // been written yet so that no leading dot appears. The catalog is used only when the
            // model also has a name. For package functions and procedures, the parent's name
            // follows the schema.
            StringBuffer qualification = new StringBuffer();

            String catalogText = model.getCatalog();
            String schemaText = model.getSchema();
            String alias = getAlias();
            String realName = getRealName();
            boolean qualificationNotEmpty = false;
            if ((catalogText != null) && (realName != null)) {
                qualification.append(catalogText);
                qualificationNotEmpty = true;
            }

            if (schemaText != null) {
                if (qualificationNotEmpty) {
                    qualification.append('.');
                }
                qualificationNotEmpty = true;
                qualification.append(schemaText);
            }

            if ((getObjectType() == EnumObjectType.PACKAGEFUNCTION)
                    || (getObjectType() == EnumObjectType.PACKAGEPROCEDURE)) {
                ETDatabaseElement parent = model.getParent();
                if (parent != null) {
                    if (qualificationNotEmpty) {
                        qualification.append('.');
                    }
                    qualificationNotEmpty = true;
                    qualification.append(parent.getName());
                }
            }

            // The real name is added only for aliased elements, whose completion shows the alias.
            // Example: catalog "DB", no schema, alias "e", name "EMP" give "DB..EMP"; schema "HR"
            // with no catalog gives "HR.EMP".
            if ((alias != null) && (realName != null)) {
                if (qualificationNotEmpty) {
                    qualification.append('.');

                    if (schemaText == null) {
                        // Insert an extra '.' if the schema has been omitted from the suggestion.
                        qualification.append('.');
                    }
                }
                qualification.append(realName);
            }
            return qualification;
        }

        protected String getAlias() {
            return model.getAlias();
        }

        protected String getRealName() {
            return model.getName();
        }
    }

    /**
     * Mapping collaborator for transforming ETDatabaseColumnElement's into display strings
     */
    private static class ETDatabaseColumnElementProvider {
        /**
         * The content provider is optional and may be null; getQualification and getDatatypeText
         * check it before use.
         */
        protected IETCompletionElement completion;
        protected ETDatabaseColumnElement model;    
        protected IETDBContentProvider dbProvider;

        public ETDatabaseColumnElementProvider(IETCompletionElement completion, ETDatabaseColumnElement model, IETDBContentProvider dbProvider) {
            this.completion = completion;
            this.model = model;
            this.dbProvider = dbProvider;
        }

        /**
         * Every column gets the column icon, whatever its model holds.
         */
        public Image getImage() {
            Image image = ETIconManager.getSharedCachedImage(getImageEnum(ETElementTypeEnum.COLUMN));
            return image;
        }

        /**
         * @return Display string for the proposal
         */
        public String getDisplayText() {
            
            // Without datatype text, the third slot holds the column's abbreviated select
            // expression instead of the table qualification. With it, e.g. completion "SAL",
            // datatype D, type text T and qualification "HR.EMP" give "SAL : D - (T) HR.EMP".
            String datatypeText = getDatatypeText();
            
            String displayString;
            if( datatypeText == null ) {
                displayString = MessageFormat.format("{0} - ({1}) {2}", getCompletion(),
                    getObjectTypeText(), getAliasedExpression());
            } else {
                displayString = MessageFormat.format("{0} : {3} - ({1}) {2}", getCompletion(),
                    getObjectTypeText(), getQualification(), datatypeText );
            }
            
            return displayString.trim();
        }

        /**
         * Returns an empty string when the column has no select column or expression. Line breaks
         * become spaces so the label stays on one line, and abbreviate caps the text at 40
         * characters, ending it with "..." when longer.
         */
        private String getAliasedExpression() {
            String abbreviation = "";
            ISelectColumn selCol = model.getSelectColumn(); 
            if( selCol != null ) {
                ISQLFragment expr = selCol.getExpression();
                if( expr != null ) {
                    String expressionString = expr.toString();
                    expressionString = expressionString.replaceAll( "[\\r|\\n]", " " );
                    // Limit the number of characters.
                    abbreviation = StringUtils.abbreviate(expressionString, 40);
                }
            }
            return abbreviation;
        }

        protected String getCompletion() {
            return completion.getCompletion();
        }

        /**
         * The buffer always starts with the column type name, so the length check always passes
         * and an alias always adds " ALIAS".
         */
        protected StringBuilder getObjectTypeText() {
            StringBuilder objectTypeBuf = new StringBuilder();

            objectTypeBuf.append(ETElementTypeEnum.COLUMN.getName());
            
            if (getAlias() != null) {
                if (objectTypeBuf.length() > 0) {
                    objectTypeBuf.append(' ');
                }
                objectTypeBuf.append("ALIAS"); //$NON-NLS-1$
            }

            return objectTypeBuf;
        }

        protected String getAlias() {
            return model.getAlias();
        }

        /**
         * @return Qualification of the column
         */
        protected StringBuilder getQualification() {
            // The parent must be non-null, since its smart name is read at once. When the parent's
            // alias can be used, only the smart name is shown. Otherwise it becomes
            // catalog.schema.table, with the table name delimited for the datasource's server type
            // and version when a provider is present.
            StringBuilder qualification = new StringBuilder();

            ETDatabaseElement parent = model.getParent();
            String tableText = parent.getSmartName();

            if (!parent.canAliasBeUsed()) {
                String catalogText = parent.getCatalog();

                if (catalogText != null) {
                    qualification.append(catalogText);
                }

                String schemaText = parent.getSchema();
                if (schemaText != null) {
                    if (qualification.length() > 0) {
                        qualification.append('.');
                    }

                    qualification.append(schemaText);
                }

                if( dbProvider != null ) {
                    ETModelUtil modelUtil = ETModelUtil.getInstance(dbProvider.getDatasource().getServerType(), dbProvider
                            .getDatasource().getServerVersionNumber());
                    tableText = modelUtil.delimitIfNecessary(tableText);
                }
            }

            if (tableText != null) {
                if (qualification.length() > 0) {
                    qualification.append('.');
                }
                qualification.append(tableText);
            }
            
            // For an aliased column the real name follows, e.g. schema "HR", table "EMP", alias
            // "s", name "SAL" give "HR.EMP.SAL".
            if (getAlias() != null) {
                if (qualification.length() > 0) {
                    qualification.append('.');
                }
                qualification.append(getRealName());
            }

            return qualification;
        }

        protected String getRealName() {
            return model.getName();
        }

        /**
         * Null when the model has no datatype name, which makes getDisplayText use the expression
         * format. Without a provider, a DatatypeProvider and QuoteName for a fixed server type
         * format the column; with one, the provider's own description is used.
         */
        protected String getDatatypeText() {
            Column column = getColumn();
            if( column == null ) {
                return null;
            }
            
            String datatypeText;

            if( dbProvider == null ) {
                DatatypeProvider datatypeProvider = FactoryDatatypeProvider.create(EnumServerType.ORACLE);
                ServerIdentifier sid = new ServerIdentifier();
                sid.setServerType(EnumServerType.ORACLE);
                QuoteName quoteName = QuoteNameFactory.create(sid);
                datatypeText = datatypeProvider.formatDatatype(column, quoteName, false );
            } else {
                datatypeText = dbProvider.getDatatypeDescription(column);
            }
            
            return datatypeText;
        }

        /**
         * Builds a temporary Column from the model's name, precision, scale, size, position and
         * datatype name. Size, precision and scale formatting are switched on so that formatted
         * datatype text includes them.
         */
        private Column getColumn() {
            if( model.getDatatypeName() == null ) {
                return null;
            }
            Datatype datatype = (Datatype) FactoryObjectRoot.create(EnumObjectType.DATATYPE);
            datatype.setName(model.getDatatypeName());
            datatype.setFormatWithPrecision( Boolean.TRUE );
            datatype.setFormatWithScale( Boolean.TRUE );
            datatype.setFormatWithSize( Boolean.TRUE );
            
            Column column = (Column) FactoryObjectRoot.create( EnumObjectType.COLUMN, model.getName(), null );
            column.setPrecision( model.getPrecision() );
            column.setScale( model.getScale() );
            column.setSize( model.getSize() );
            column.setColumnNumber( model.getPosition() );
            column.setDatatype( datatype );
            
            return column;
        }
        
        
    }

    /**
     * Convert ETElementTypeEnum to shared icon enum
     * 
     * @param elementType
     * @return Shared Icon  for element
     */
    private static ETSharedImageEnum getImageEnum(ETElementTypeEnum elementType) {
        // Several element types share an icon, as two cases map to FUNCTION and two to PROCEDURE;
        // a null type and any value without a case both give UNDEFINED.
        ETSharedImageEnum image;

        if (elementType == null) {
            image = ETSharedImageEnum.UNDEFINED;
        } else {
            switch (elementType.getValue()) {
            case 61:
                image = ETSharedImageEnum.COLUMN;
                break;
            case 5:
                image = ETSharedImageEnum.DATABASE;
                break;
            case 15:
                image = ETSharedImageEnum.FUNCTION;
                break;
            case 117:
                image = ETSharedImageEnum.FUNCTION;
                break;
            case 22:
                image = ETSharedImageEnum.MATERIALIZED_VIEW;
                break;
            case 57:
                image = ETSharedImageEnum.PROCEDURE;
                break;
            case 68:
                image = ETSharedImageEnum.SCHEMA;
                break;
            case 25:
                image = ETSharedImageEnum.PACKAGE;
                break;
            case 100:
                image = ETSharedImageEnum.PROCEDURE;
                break;
            case 42:
                image = ETSharedImageEnum.USER;
                break;
            case 45:
                image = ETSharedImageEnum.VIEW;
                break;
            case 38:
                image = ETSharedImageEnum.TABLE;
                break;
            default:
                image = ETSharedImageEnum.UNDEFINED;
                break;
            }
        }

        return image;
    }

    public SQLCompletionLabelProvider() {
    }

    /**
     * Accepts any content provider but keeps only an IETDBContentProvider; others leave dbProvider
     * null.
     */
    public SQLCompletionLabelProvider(IETContentProvider provider) {
        // Only IETDBContentProviders are used by this label provider
        if (provider instanceof IETDBContentProvider) {
            dbProvider = (IETDBContentProvider) provider;
        }
    }

    public SQLCompletionLabelProvider(IETDBContentProvider provider) {
        dbProvider = provider;
    }

    @Override
    public ISQLCompletionPresentation getLabel(IETCompletionElement element) {
        // If element itself is a label, just use it
        if (element instanceof ISQLCompletionPresentation) {
            return (ISQLCompletionPresentation) element;
        }

        // Check various types of model and convert that to a label
        ISQLCompletionPresentation label = null;
        // The element must not be null, as the interface requires; its model decides which label
        // is built.
        Object model = element.getModel();
        // A model-less element gets its bare completion text and no image; the instanceof checks
        // below fail for null, so this label is returned.
        if (model == null) {
            label = new SQLCompletionLabel(element.getCompletion(), null);
        }
        // ETDatabaseElement is tested first, so a model matching both types gets the object label
        // rather than the column label.
        if (model instanceof ETDatabaseElement) {
            ETDatabaseElement databaseElement = (ETDatabaseElement) model;
            DatabaseElementProvider provider = new DatabaseElementProvider(element, databaseElement);
            label = new SQLCompletionLabel(provider.getDisplayText(), provider.getImage());
        } else if (model instanceof ETDatabaseColumnElement) {
            ETDatabaseColumnElement dbColumn = (ETDatabaseColumnElement) model;
            ETDatabaseColumnElementProvider provider = new ETDatabaseColumnElementProvider(element, dbColumn, dbProvider);
            label = new SQLCompletionLabel(provider.getDisplayText(), provider.getImage());
        }

        // Check and see if default behavior mapped the element to a label
        if (label == null) {
            // Reached only for a non-null model of an unhandled type; the message carries the
            // model's class and toString to identify it.
            throw new IllegalStateException(MessageFormat.format("No label provider for {0} - toString(): {1}", model.getClass(), model //$NON-NLS-1$
                    .toString()));
        }

        return label;
    }
}
