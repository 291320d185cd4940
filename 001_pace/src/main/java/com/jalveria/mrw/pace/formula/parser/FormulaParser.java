/*
 * Reads formula definition resources into FormulaModel trees and LookupTable objects, and writes
 * such objects back out in the same text form. The constructor scans the given packages for
 * classes annotated NodeParser or LookupParser and registers one instance per model type.
 * parse(pattern) cuts each resource into def(TYPE=name) blocks, turns each body into a FormulaNode
 * tree with the private tokenizer, and hands that tree to the first registered parser whose
 * canParse accepts it. Formulas come back in a map, while lookup tables and references go into
 * caches kept by this parser and looked up later by name; unresolved names in either cache fail
 * the whole parse. Public isStyle checks and style-based write overloads take a NodeParser's style
 * and formula name, so reading and writing share one set of delimiters.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.lookup.LookupTable;
import com.jalveria.mrw.pace.formula.model.AbstractFormulaModelTreeLeaf;
import com.jalveria.mrw.pace.formula.model.ConstantFormulaModel;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.model.NotConditionFormulaModel;
import com.jalveria.mrw.pace.formula.model.PropertyFormulaModel;
import com.jalveria.mrw.pace.formula.model.ValueLookupFormulaModel;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.CompareType;
import com.jalveria.util.GenericsUtil;
import com.jalveria.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.MathContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Holds parser registries and caches as instance state; the constructor is private and instance()
 * returns the application context bean, so callers of instance() share one parser and its caches.
 */
public class FormulaParser {

	public static final String LEFT_PARENTHESIS = "(";
	public static final String LEFT_CURLY_BRACKET = "{";
	public static final String COMMA = ",";
	public static final String VERTICAL_BAR = "|";
	public static final String RIGHT_CURLY_BRACKET = "}";
	public static final String RIGHT_PARENTHESIS = ")";
	/**
	 * Every character here is returned by the tokenizer in parse(String, String) as a token of its
	 * own; anything between them is treated as a name.
	 */
	public static final String SUPPORTED_DELIMS = "("+
														LEFT_CURLY_BRACKET+
														COMMA+
														VERTICAL_BAR+
														RIGHT_CURLY_BRACKET+
														")";
	
	/**
	 * Holds a colon: it ends the def(...) header of a block and separates data type from value in
	 * parseDataType.
	 */
	public static final String SEMICOLON = ":";
	public static final String NULL = "null";
	public static final String EQ = "=";
	
	/**
	 * Scanner delimiter prefix: each resource is cut at every "def(" so one chunk holds one
	 * definition.
	 */
	private static final String DEFINITION = "def";
	/**
	 * Only annotation accepted after a FORMULA header; the text after '=' must name an
	 * IterativeType constant.
	 */
	private static final String ANNOTATION_ITERATIVE_TYPE = "@iterativeType=";
	private static FormulaParser instance = null;
	
	/**
	 * Layouts a FormulaNode can be tested for in isStyle and written in by the write helpers.
	 */
	public enum FormulaStyle {
		BETWEEN_PARENTHESIS /*FORMULA(child)*/,
		BETWEEN_PARENTHESIS_COMMA_SEPARATED /*FORMULA(child0,childi,..)*/,
		IF_STYLE /*if(condition){t}{f}*/;
	}
	/**
	 * Keyword before '=' in a def header; valueOf matches it case-sensitively, so an unknown
	 * keyword fails with IllegalArgumentException.
	 */
	public enum DefinitionType {
		FORMULA, LOOKUP, REFERENCE;
	}
	

	/**
	 * Keyed by the first type argument of each parser class, so a second parser for the same model
	 * type replaces the first; write looks parsers up by the exact runtime class of a model.
	 */
	private Map<Class<? extends FormulaModel>, FormulaNodeParser<?>> formulaNodeParsers = new HashMap<Class<? extends FormulaModel>, FormulaNodeParser<?>>();
	private Map<Class<? extends LookupTable>, LookupNodeParser<?>> lookupNodeParsers = new HashMap<Class<? extends LookupTable>, LookupNodeParser<?>>();
	/**
	 * Null until setDataTypeConverters is called; parseDataType and formatDataType dereference it.
	 */
	private Map<String, DataTypeConverter<?>> dataTypeConverters = null;
	private Map<String, Class<?>> dataTypeToClazz = new HashMap<String, Class<?>>();
	private Map<Class<?>, String> clazzToDataType = new HashMap<Class<?>, String>();
	/**
	 * Survives between parse calls; LOOKUP definitions land here and its unresolved references are
	 * checked at the end of parse.
	 */
	private LookupTableCache lookupTableCache = new LookupTableCache();
	private FormulaReferenceCache formulaReferenceCache = new FormulaReferenceCache();
	private MathContext formulaMathContext = null;
	
	private Pattern comment = Pattern.compile("/\\*[^*]+\\*/");
	
	/**
	 * Copied into both caches by setAllowDuplicates; when false, a repeated FORMULA name aborts
	 * parse.
	 */
	private boolean allowDuplicates = false;
	
	/**
	 * Builds the registries from every class in the base packages annotated NodeParser or
	 * LookupParser; each needs a no-argument constructor, and any failure aborts construction with
	 * FormulaParserException.
	 */
	private FormulaParser(List<String> formulaBasePackages) {
		// The false argument turns off the default filters, so only the two annotation filters
		// below select candidates.
		ClassPathScanningCandidateComponentProvider classPathScanningCandidateComponentProvider = new ClassPathScanningCandidateComponentProvider(false);
		classPathScanningCandidateComponentProvider.addIncludeFilter(new AnnotationTypeFilter(NodeParser.class));
		classPathScanningCandidateComponentProvider.addIncludeFilter(new AnnotationTypeFilter(LookupParser.class));
		
		for (String basePackage : formulaBasePackages) {
			for (BeanDefinition beanDefinition : classPathScanningCandidateComponentProvider.findCandidateComponents(basePackage)) {
				try {
					Class<?> clazz = Class.forName(
							beanDefinition.getBeanClassName());
					Object obj = clazz.newInstance();
					// A candidate that isn't a FormulaNodeParser is cast to LookupNodeParser, so
					// an annotated class must implement one of the two interfaces or the cast
					// fails.
					if (obj instanceof FormulaNodeParser) {
						formulaNodeParsers.put((Class<? extends FormulaModel>) GenericsUtil.getTypeArgument(clazz, 0), (FormulaNodeParser<?>) obj);
					} else {
						lookupNodeParsers.put((Class<? extends LookupTable>) GenericsUtil.getTypeArgument(clazz, 0), (LookupNodeParser<?>) obj);
					}
				} catch (Exception e) {
					Log.error(this, e, "Exception while initializing parser");
					throw new FormulaParserException("Exception while initializing parser", e);
				}
			}
		}
	}
	
	/**
	 * Synchronized because the caches and allowDuplicates are instance state; the returned map
	 * holds only FORMULA definitions from this call, keyed by bean name.
	 */
	public synchronized Map<String, FormulaModel> parse(String parsePattern) {
		Log.info(this,"parse "+parsePattern+" started");
		Map<String, FormulaModel> result = new HashMap<String, FormulaModel>();
			try {
				PathMatchingResourcePatternResolver pmrpr = new PathMatchingResourcePatternResolver();
				
				// A LOOKUP or REFERENCE may be used before its def appears, even in a later
				// resource, because missing names are only checked after all resources are read.
				for (Resource resource : pmrpr.getResources(parsePattern)) {
					Log.info(this,"parse "+resource.getURL());
					Scanner scanner = new Scanner(resource.getInputStream(), "UTF-8");
					scanner.useDelimiter(DEFINITION+"\\(");
					try {
						while (scanner.hasNext()) {
							// Splits at the first colon only, so the body may contain colons. E.g.
							// chunk "FORMULA=total) @iterativeType=X : sum(a,b)" gives header
							// "FORMULA=total) @iterativeType=X " and body " sum(a,b)".
							String[] values = StringUtils.split(scanner.next(), SEMICOLON, 2);
							
							if (StringUtils.contains(values[0], RIGHT_PARENTHESIS)) {
								// Text before the first ')' is TYPE=name and the trimmed rest is
								// the annotation, empty becoming null; the example above yields
								// definition "FORMULA=total" and annotation "@iterativeType=X".
								String definition = values[0].substring(0, values[0].indexOf(RIGHT_PARENTHESIS));
								String annotation = StringUtils.defaultIfEmpty(values[0].substring(values[0].indexOf(RIGHT_PARENTHESIS)+1).trim(), null);
								String formula = values[1].trim();
								
								String[] definitionParts = StringUtils.split(definition, EQ, 2);
								DefinitionType definitionType = DefinitionType.valueOf(definitionParts[0].trim());
								// The name is interned, so equal names from different resources
								// share one String instance.
								String beanName = definitionParts[1].trim().intern();
								
								if (Log.isDebugEnabled(this)) {
									Log.debug(this,definition+"\n"+formula);
								}
								
								try {
									switch (definitionType) {
									case FORMULA:
										FormulaModel formulaModel = parseFormula(beanName, annotation, formula);
										if (formulaModel != null) {
											// With allowDuplicates the later definition replaces
											// the earlier one in the result after a warning.
											if (result.containsKey(formulaModel.getBeanName())) {
												if (allowDuplicates) {
													Log.warn(this,"More than 1 definition found for \""+DefinitionType.FORMULA+EQ+formulaModel.getBeanName()+"\"");
												} else {
													throw new FormulaParserException("More than 1 definition found for \""+DefinitionType.FORMULA+EQ+formulaModel.getBeanName()+"\"");
												}
											}
											result.put(formulaModel.getBeanName(), formulaModel);
										} else {
											Log.warn(this,"formula \""+beanName+"\" is NOT created, definition was empty");
										}
										break;
									case LOOKUP:
										LookupTable lookupTable = parseLookup(beanName, formula);
										if (lookupTable != null) {
											// Each lookup gets the shared math context; the first
											// LOOKUP triggers fetching it from the application
											// context.
											lookupTable.setFunctionMathContext(getFormulaMathContext());
											lookupTableCache.put(lookupTable);
										} else {
											Log.warn(this,"lookupTable \""+beanName+"\" is NOT created, definition was empty");
										}
										break;
									case REFERENCE:
										// References take no annotation; parseFormula is called
										// with null so an iterative type can't be applied to them.
										if (annotation != null) {
											throw new FormulaNodeParseException("annotation not supported on \""+DefinitionType.REFERENCE+EQ+beanName+"\"");
										}
										
										formulaModel = parseFormula(beanName, null, formula);
										if (formulaModel != null) {
											formulaReferenceCache.put(formulaModel);
										} else {
											Log.warn(this,"reference \""+beanName+"\" is NOT created, definition was empty");
										}
										break;
									default:
										throw new IllegalArgumentException("definitionType "+definitionType+" not supported");
									}
								} catch (FormulaNodeParseException e) {
									Log.error(this, e, "Error while parsing \""+beanName+"\"");
									throw new FormulaParserException("Error while parsing \""+beanName+"\"", e);
								}
							} else {
								// Reached when a def( chunk has no ')' before its first colon.
								Log.error(this,"Error while parsing \""+values[0].trim()+"\": right parentheses expected");
								throw new FormulaParserException("Error while parsing \""+values[0].trim()+"\": right parentheses expected");
							}
						}
					} finally {
						scanner.close();
					}
				}
			} catch (IOException e) {
				Log.error(this, e, "Exception while parsing \"" + parsePattern + "\"");
				throw new FormulaParserException("Exception while parsing \"" + parsePattern + "\"", e);
			}

		Log.info(this, "parse "+parsePattern+" ended");
		// Runs once after every resource, so a reference to a lookup or formula defined anywhere
		// under the pattern resolves; each missing name is logged before one exception reports the
		// count.
		if (lookupTableCache.getUnresolvedReferences().size() > 0) {
			for (String ref : lookupTableCache.getUnresolvedReferences()) {
				Log.error(this, "Exception while parsing \"" + parsePattern + "\": lookupTable ["+ref+"] is missing");
			}
			Log.error(this, "Exception while parsing \"" + parsePattern + "\": "+lookupTableCache.getUnresolvedReferences().size()+" lookupTables are missing");
			throw new FormulaParserException("Exception while parsing \"" + parsePattern + "\": "+lookupTableCache.getUnresolvedReferences().size()+" lookupTables are missing");
		}
		if (formulaReferenceCache.getUnresolvedReferences().size() > 0) {
			for (String ref : formulaReferenceCache.getUnresolvedReferences()) {
				Log.error(this, "Exception while parsing \"" + parsePattern + "\": formulaReference ["+ref+"] is missing");
			}
			Log.error(this, "Exception while parsing \"" + parsePattern + "\": "+formulaReferenceCache.getUnresolvedReferences().size()+" formulaReferences missing");
			throw new FormulaParserException("Exception while parsing \"" + parsePattern + "\": "+formulaReferenceCache.getUnresolvedReferences().size()+" formulaReferences missing");
		}
		return result;
	}
	
	/**
	 * Returns null when the body is empty after comment removal, which parse(String) turns into a
	 * warning.
	 */
	public FormulaModel parseFormula(String definitionName, String annotation, String formula) throws FormulaNodeParseException {
		FormulaNode formulaNode = parse(definitionName, formula);
		if (formulaNode != null) {
			FormulaModel model = parseFormula(formulaNode);
			// Constant and property models are rebuilt as new objects before the bean name and
			// iterative type are set, so those setters act on an object created here rather than
			// the one the node parser returned.
			if (model instanceof ConstantFormulaModel) {
				model = new ConstantFormulaModel(((ConstantFormulaModel) model).getConstant());
			} else if (model instanceof PropertyFormulaModel) {
				model = new PropertyFormulaModel(((PropertyFormulaModel) model).getPropertyName(), ((PropertyFormulaModel) model).isIgnoreInvalidPropertyName());
			}
			model.setBeanName(definitionName);
			
			if (annotation != null) {
				// E.g. annotation "@iterativeType=X" passes "X" to IterativeType.valueOf; any
				// other annotation text is rejected.
				if (annotation.startsWith(ANNOTATION_ITERATIVE_TYPE)) {
					model.setIterativeType(FormulaModel.IterativeType.valueOf(annotation.substring(ANNOTATION_ITERATIVE_TYPE.length())));
				} else {
					throw new FormulaNodeParseException("annoation \""+annotation+"\" not supported on \""+DefinitionType.REFERENCE+EQ+definitionName+"\"");
				}
			}
			
			return model;
		}		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public FormulaModel parseFormula(FormulaNode formulaNode) throws FormulaNodeParseException {
		// Tries parsers in HashMap iteration order, which is unspecified; the first canParse match
		// wins, so overlapping canParse checks make the choice arbitrary.
		for (FormulaNodeParser<?> formulaNodeParser : formulaNodeParsers.values()) {
			if (formulaNodeParser.canParse(formulaNode)) {
				return ((FormulaNodeParser<FormulaModel>) formulaNodeParser).parse(formulaNode);
			}
		}
		throw new FormulaNodeParseException("No parser found for "+formulaNode);
	}
	
	public LookupTable parseLookup(String beanName, String formula) throws FormulaNodeParseException {
		FormulaNode formulaNode = parse(beanName, formula);
		if (formulaNode != null) {
			// Unlike parseFormula, no annotation is taken and the table returned by the node
			// parser gets the bean name directly.
			LookupTable lookupTable = parseLookup(formulaNode);
			lookupTable.setBeanName(beanName);
			return lookupTable;
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public LookupTable parseLookup(FormulaNode formulaNode) throws FormulaNodeParseException {
		for (LookupNodeParser<?> lookupNodeParser : lookupNodeParsers.values()) {
			if (lookupNodeParser.canParse(formulaNode)) {
				return ((LookupNodeParser<LookupTable>) lookupNodeParser).parse(formulaNode);
			}
		}
		throw new FormulaNodeParseException("No parser found for "+formulaNode);
	}
	
	/**
	 * Builds a FormulaNode tree: a name followed by '(' or '{' opens a child node and descends
	 * into it, closing delimiters are stored on the node they close, and the node is left only
	 * when another delimiter follows with no name between. E.g. "f(g(x),y)": g gets leaf x and
	 * delims ( ), the ',' climbs to f, and f ends with children g,y and delims ( , ).
	 */
	private FormulaNode parse(String definitionName, String formula) throws FormulaParserException {
		try {
			String formulaWithoutComment = comment.matcher(formula).replaceAll("");
			
			if (StringUtils.isEmpty(formulaWithoutComment)) {
				return null;
			}

			StringTokenizer stringTokenizer = new StringTokenizer(formulaWithoutComment, SUPPORTED_DELIMS, true);
			// Synthetic parent; a valid formula leaves exactly one child under it and no
			// delimiters on it.
			FormulaNode rootNode = new FormulaNode(null, "root");
			FormulaNode node = rootNode;
			// lastChilds is the pending trimmed name; lastDelim is the previous delimiter, reset
			// to empty by any name or whitespace token.
			String lastChilds = "";
			String lastDelim = "";
			String token = null;
			while (stringTokenizer.hasMoreTokens()) {
				token = stringTokenizer.nextToken();
				if (StringUtils.equals(token, LEFT_PARENTHESIS) ||
						StringUtils.equals(token, LEFT_CURLY_BRACKET) /*or we might be starting a new formula*/) {
					// A pending name opens a new child node and becomes the current node.
					if (!StringUtils.isEmpty(lastChilds)) {
						node = new FormulaNode(node, lastChilds);
						lastChilds = "";
					} else {
						// With no name, an opening bracket may only start the text or follow ')'
						// or '}', as in if(c){t}{f} where the braces join the same node; after
						// '(', ',', '|' or '{' it is malformed.
						if (!StringUtils.isEmpty(lastDelim) &&
								!StringUtils.equals(lastDelim, RIGHT_PARENTHESIS) &&
								!StringUtils.equals(lastDelim, RIGHT_CURLY_BRACKET)) {
							throw new MalformedFormulaException(formula);
						}
					}
					
					//add delim...
					node.addDelim(lastDelim = token);
				} else if (StringUtils.equals(token, COMMA) ||
						StringUtils.equals(token, RIGHT_PARENTHESIS) ||
						StringUtils.equals(token, RIGHT_CURLY_BRACKET) ||
						StringUtils.equals(token, VERTICAL_BAR)) {
					//propagation, just names - <symbol, formula, property, constant>
					if (!StringUtils.isEmpty(lastChilds)) {
						// A name before a separator or closer becomes a leaf of the current node,
						// and the node stays current.
						new FormulaNode(node, lastChilds);
						lastChilds = "";
					} else if (StringUtils.equals(token, RIGHT_PARENTHESIS) && StringUtils.equals(lastDelim, LEFT_PARENTHESIS)) {
						// "name()" has no arguments, so ')' closes the current node itself.
					} else {
						// No name between two delimiters means the current node is finished, so
						// climb to its parent before recording the delimiter; climbing past the
						// root is malformed.
						if (node.getParent() == null) {
							throw new MalformedFormulaException(formula);
						}
						node = node.getParent();
					}

					//add delim...
					node.addDelim(lastDelim = token);
				} else {
					// Whitespace-only tokens trim to empty and only reset lastDelim.
					lastChilds = token.trim();
					if (!StringUtils.isEmpty(lastChilds)) {
						// A name straight after ')' is only accepted when the node is exactly
						// name(leaf); the pieces are joined into one text, e.g. tokens a ( b ) c
						// give "a(b)c", which is passed to clear.
						if (StringUtils.equals(lastDelim, RIGHT_PARENTHESIS)) {
							if (node.getChilds().size() == 1 
									&& node.getChilds().get(0).getChilds().size() == 0 
									&& node.getDelims().size() == 2 
									&& node.getDelims().get(0).equals(LEFT_PARENTHESIS)
									&& node.getDelims().get(1).equals(RIGHT_PARENTHESIS)) {
								node.clear(node.getText()+LEFT_PARENTHESIS+node.getChilds().get(0).getText()+RIGHT_PARENTHESIS+lastChilds);
								lastChilds = "";
							} else {
								throw new MalformedFormulaException(formula);
							}
						} else if (StringUtils.equals(lastDelim, RIGHT_CURLY_BRACKET)) {
							// A name straight after '}' is always malformed.
							throw new MalformedFormulaException(formula);
						}
					}
					lastDelim = "";
				}
			}
			
			// The final node must be a direct child of the root, which holds when the last closing
			// delimiter was added without a further climb; e.g. "sum(a,b)" ends at sum, whose
			// parent is the root.
			if (rootNode.equals(node.getParent()) && rootNode.getChilds().size() == 1 && rootNode.getDelims().size() == 0) {
				return rootNode.getChilds().get(0);
			} else {
				throw new MalformedFormulaException(formula);
			}
		} catch (MalformedFormulaException e) {
			Log.error(this, e, "Exception while parsing formula \""+definitionName+"\"");
			throw new FormulaParserException("Exception while parsing formula \""+definitionName+"\"", e);
		}
	}
	
	/**
	 * Reads the cache filled by LOOKUP definitions, including those from earlier parse calls.
	 */
	public LookupTable getLookupTable(String name) {
		return lookupTableCache.getLookupTable(name);
	}
	
	public void setLookupTable(ValueLookupFormulaModel lookupTable, String name) {
		lookupTableCache.setLookupTable(lookupTable, name);
	}
	
	/**
	 * Returns models stored by REFERENCE definitions.
	 */
	public FormulaModel getFormulaReferenceModel(String name) {
		return this.formulaReferenceCache.getFormulaReferenceModel(name);
	}
	
	public Set<String> getLookupTableNames() {
		return lookupTableCache.getLookupTableNames();
	}
	
	/*
	 * writer
	 */

	public <T extends FormulaModel> void write(Writer writer, T model) throws IOException {
		// Writes the header "def(FORMULA=name) :" and a newline, then the body at indent 0, a
		// shape parse(String) reads back as a FORMULA block without annotation; node-parse errors
		// become FormulaParserException.
		try {
			writer.append(DEFINITION);
			writer.append(LEFT_PARENTHESIS);
			writer.append(DefinitionType.FORMULA.name());
			writer.append(EQ);
			writer.append(model.getBeanName());
			writer.append(RIGHT_PARENTHESIS);
			writer.append(" "+SEMICOLON+"\n");
			write(writer, model, 0);
			writer.flush();
		} catch (FormulaNodeParseException e) {
			Log.error(this, e, "Exception while writing formula \""+model.getBeanName()+"\"");
			throw new FormulaParserException("Exception while writing formula \""+model.getBeanName()+"\"", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends FormulaModel> void write(Writer writer, T model, int indent) throws IOException, FormulaNodeParseException {
		// Exact-class lookup: a model whose class has no registered parser, including a subclass
		// of a registered type, raises FormulaNodeParseException.
		FormulaNodeParser<T> formulaNodeParser = (FormulaNodeParser<T>) formulaNodeParsers.get(model.getClass());
		if (formulaNodeParser != null) {
			formulaNodeParser.write(writer, model, indent);
		} else {
			throw new FormulaNodeParseException("no parser found for "+model.getClass());
		}
	}

	public <T extends LookupTable> void write(Writer writer, T lookupTable) throws IOException {
		// Same header layout as the formula writer, with LOOKUP as the keyword.
		try {
			writer.append(DEFINITION);
			writer.append(LEFT_PARENTHESIS);
			writer.append(DefinitionType.LOOKUP.name());
			writer.append(EQ);
			writer.append(lookupTable.getBeanName());
			writer.append(RIGHT_PARENTHESIS);
			writer.append(" "+SEMICOLON+"\n");
			write(writer, lookupTable, 0);
			writer.flush();
		} catch (FormulaNodeParseException e) {
			Log.error(this, e, "Exception while writing lookupTable \""+lookupTable.getBeanName()+"\"");
			throw new FormulaParserException("Exception while writing lookupTable \""+lookupTable.getBeanName()+"\"", e);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends LookupTable> void write(Writer writer, T lookupTable, int indent) throws IOException, FormulaNodeParseException {
		// Lookup tables are matched by exact runtime class, as for formula models.
		LookupNodeParser<T> lookupNodeParser = (LookupNodeParser<T>) lookupNodeParsers.get(lookupTable.getClass());
		if (lookupNodeParser != null) {
			lookupNodeParser.write(writer, lookupTable, indent);
		} else {
			throw new FormulaNodeParseException("no parser found for "+lookupTable.getClass());
		}
	}

	/*
	 * parser helper
	 */
	
	public boolean isFormula(FormulaNode formulaNode, NodeParser nodeParser) {
		// True when the node text equals the parser's formula name exactly, case included.
		return isFormula(formulaNode, nodeParser.formula());
	}
	
	public boolean isFormula(FormulaNode formulaNode, String formula) {
		return formulaNode.getText().equals(formula);
	}
	
	public boolean isLeaf(FormulaNode formulaNode) {
		// A leaf has neither children nor delimiters.
		if ((formulaNode.getChilds().size() == 0) && (formulaNode.getDelims().size() == 0)) {
			return true;
		}
		return false;
	}
	
	private boolean isChildCount(FormulaNode formulaNode, CompareType compareType, int childCount) {
		return compareType.compare(formulaNode.getChilds().size(), childCount);
	}
	
	private boolean isDelimCount(FormulaNode formulaNode, CompareType compareType, int delimsCount) {
		return compareType.compare(formulaNode.getDelims().size(), delimsCount);
	}
	
	private boolean isDelim(FormulaNode formulaNode, int index, String delim) {
		return delim.equals(formulaNode.getDelims().get(index)); 
	}
	
	/**
	 * Checks the delimiter pattern the tokenizer leaves on a node against the requested layout.
	 */
	public boolean isStyle(FormulaNode formulaNode, FormulaStyle formulaStyle) {
		switch (formulaStyle) {
		case BETWEEN_PARENTHESIS:
			// Needs at least one child, '(' first and ')' last; "f()" has no children and so fails
			// here.
			if (isChildCount(formulaNode, CompareType.GTE, 1) &&
					formulaNode.getDelims().get(0).equals(LEFT_PARENTHESIS) &&
					formulaNode.getDelims().get(formulaNode.getDelims().size()-1).equals(RIGHT_PARENTHESIS)
					) {
				return true;
			}
			return false;
		case BETWEEN_PARENTHESIS_COMMA_SEPARATED:
			//is bw parenthesis
			if (isStyle(formulaNode, FormulaStyle.BETWEEN_PARENTHESIS)) {
				//are children separated with ,
				for (int i=1;i<formulaNode.getDelims().size()-1;i++) {
					// Every delimiter between the first and the last must be a comma: "sum(a,b)"
					// passes, "f(a|b)" fails.
					if (!COMMA.equals(formulaNode.getDelims().get(i)))
						return false;
				}
				return true;
			}
			return false;
		// Condition, true branch and optional false branch; children*2 delimiters in the order ( )
		// { } and, with three children, { } again, as produced by if(c){t}{f}.
		case IF_STYLE:
			//child0(condition) + child1(true) + optional child2(false)
			return (isChildCount(formulaNode, CompareType.GTE, 2) && isChildCount(formulaNode, CompareType.LTE, 3) &&
					isDelimCount(formulaNode, CompareType.EQ, formulaNode.getChilds().size()*2) &&
					isDelim(formulaNode, 0, LEFT_PARENTHESIS) &&
					isDelim(formulaNode, 1, RIGHT_PARENTHESIS) &&
					isDelim(formulaNode, 2, LEFT_CURLY_BRACKET) &&
					isDelim(formulaNode, 3, RIGHT_CURLY_BRACKET) &&
					(formulaNode.getChilds().size() != 3 ||
					isDelim(formulaNode, 4, LEFT_CURLY_BRACKET) && isDelim(formulaNode, 5, RIGHT_CURLY_BRACKET)));
		default:
			throw new IllegalArgumentException("style "+formulaStyle+" not supported");
		}
	}
	
	public boolean isStyle(FormulaNode formulaNode, NodeParser nodeParser) {
		return isStyle(formulaNode, nodeParser.style());
	}
	
	/*
	 * parser and writer helper method for easy/consistent use
	 */
	
	public String asText(int indent) {
		// Pads with indent spaces, e.g. indent 4 gives four spaces; zero or negative gives an
		// empty string.
		return (indent > 0) ? String.format("%"+indent+"s", " ") : ""; 
	}
	
	//BETWEEN_PARENTHESIS_COMMA_SEPARATED
	public <T> void write(Writer writer, FormulaStyle formulaStyle, String name, List<T> childs, int indent) throws IOException, FormulaNodeParseException {
		// Model children go on new lines at indent+2 through their own parsers, other values are
		// appended by toString on the same line, with commas between; e.g. name "max" with [model
		// m, 5] writes "max(", a newline, m, then ",5)".
		switch (formulaStyle) {
		case BETWEEN_PARENTHESIS_COMMA_SEPARATED:
			writer.append(asText(indent));
			writer.append(name+LEFT_PARENTHESIS);
			for (int c=0;c<childs.size();c++) {
				if (childs.get(c) instanceof FormulaModel) {
					writer.append("\n");
					write(writer, (FormulaModel) childs.get(c), indent+2);
				} else {
					writer.append(childs.get(c).toString());
				}
				if (c < childs.size()-1) {
					writer.append(COMMA);
				}
			}
			writer.append(RIGHT_PARENTHESIS);
			break;
		// Writes "name (cond) {", the true branch, optionally "} {" and the false branch, then "}"
		// on its own line at indent; every child must be a FormulaModel.
		case IF_STYLE:
			writer.append(asText(indent));
			writer.append(name+" "+LEFT_PARENTHESIS);
			if (childs.get(0) instanceof FormulaModel) {
				//if arg is part of multiple operators
				if (!(childs.get(0) instanceof AbstractFormulaModelTreeLeaf)
						&& !(childs.get(0) instanceof NotConditionFormulaModel)) {
					writer.append("\n");
				}
				//write condition (if)
				write(writer, (FormulaModel) childs.get(0), (childs.get(0) instanceof AbstractFormulaModelTreeLeaf)||
																(childs.get(0) instanceof NotConditionFormulaModel)?0:indent+2);
				writer.append(RIGHT_PARENTHESIS+" "+LEFT_CURLY_BRACKET);
				if (childs.get(1) instanceof FormulaModel) {
					writer.append("\n");
					//write 'true' part
					write(writer, (FormulaModel) childs.get(1), indent+2);
					//3 children format
					if (childs.size() == 3) {
						if (childs.get(2) instanceof FormulaModel) {
							writer.append("\n");
							writer.append(asText(indent));
							writer.append(RIGHT_CURLY_BRACKET+" "+LEFT_CURLY_BRACKET);
							//write 'false' part
							writer.append("\n");
							write(writer, (FormulaModel) childs.get(2), indent+2);
						} else {
							throw new FormulaNodeParseException(formulaStyle+".child."+2+" must be "+FormulaModel.class.getSimpleName());
						}
					}
					writer.append("\n");
					writer.append(asText(indent));
					writer.append(RIGHT_CURLY_BRACKET);
				} else {
					throw new FormulaNodeParseException(formulaStyle+".child."+1+" must be "+FormulaModel.class.getSimpleName());
				}
			} else {
				throw new FormulaNodeParseException(formulaStyle+".child."+0+" must be "+FormulaModel.class.getSimpleName());
			}
			break;
		default:
			throw new FormulaNodeParseException("style "+formulaStyle+" not supported");
		}
	}

	public <T> void write(Writer writer, NodeParser nodeParser, List<T> childs, int indent) throws IOException, FormulaNodeParseException {
		write(writer, nodeParser.style(), nodeParser.formula(), childs, indent);
	}
	
	//BETWEEN_PARENTHESIS
	public void write(Writer writer, FormulaStyle formulaStyle, String name, String value, int indent) throws IOException, FormulaNodeParseException {
		// Writes name(value) with the value exactly as given; other styles are rejected.
		switch (formulaStyle) {
		case BETWEEN_PARENTHESIS:
			writer.append(asText(indent));
			writer.append(name+LEFT_PARENTHESIS);
			writer.append(value);
			writer.append(RIGHT_PARENTHESIS);
			break;
		default:
			throw new FormulaNodeParseException("style "+formulaStyle+" not supported");
		}
	}

	public void write(Writer writer, NodeParser nodeParser, String value, int indent) throws IOException, FormulaNodeParseException {
		write(writer, nodeParser.style(), nodeParser.formula(), value, indent);
	}
	/**
	 * Writes name(value operator argument) with no spaces added between the parts.
	 */
	public void write(Writer writer, FormulaStyle formulaStyle, String name, String value, String operator, String argument, int indent) throws IOException, FormulaNodeParseException {
		switch (formulaStyle) {
		case BETWEEN_PARENTHESIS:
			writer.append(asText(indent));
			writer.append(name+LEFT_PARENTHESIS);
			writer.append(value);
			writer.append(operator);
			writer.append(argument);
			writer.append(RIGHT_PARENTHESIS);
			break;
		default:
			throw new FormulaNodeParseException("style "+formulaStyle+" not supported");
		}
	}
	
	public void write(Writer writer, NodeParser nodeParser, String property, String operator, String argument, int indent) throws IOException, FormulaNodeParseException {
		write(writer, nodeParser.style(), nodeParser.formula(), property, operator, argument, indent);
	}
	
	public void write(Writer writer, NodeParser nodeParser, FormulaModel child, int indent) throws IOException, FormulaNodeParseException {
		write(writer, nodeParser.style(), nodeParser.formula(), child, indent);
	}
	
	public void write(Writer writer, FormulaStyle formulaStyle, String name, FormulaModel child, int indent) throws IOException, FormulaNodeParseException {
		// Leaf children stay inline at indent 0, others start a new line at indent+2; a null child
		// writes "name()", which the tokenizer accepts as a node with no children.
		switch (formulaStyle) {
		case BETWEEN_PARENTHESIS:
			writer.append(asText(indent));
			writer.append(name+LEFT_PARENTHESIS);
			if (child != null) {
				if (child instanceof AbstractFormulaModelTreeLeaf) {
					write(writer, child, 0);
				} else {
					writer.append("\n");
					write(writer, child, indent+2);
				}
			}
			writer.append(RIGHT_PARENTHESIS);
			break;
		default:
			// Unlike the other style helpers, an unsupported style throws IllegalArgumentException
			// rather than FormulaNodeParseException.
			throw new IllegalArgumentException("style "+formulaStyle+" not supported");
		}
	}

	public void write(Writer writer, NodeParser nodeParser, int indent) throws IOException, FormulaNodeParseException {
		// Writes "name()" through the null-child case.
		write(writer, nodeParser.style(), nodeParser.formula(), (FormulaModel) null, indent);
	}
	
	public void write(Writer writer, FormulaStyle formulaStyle, String name, int indent) throws IOException, FormulaNodeParseException {
		write(writer, formulaStyle, name, (FormulaModel) null, indent);
	}
	
	public <T> void write(Writer writer, FormulaStyle formulaStyle, String name, String argument, List<T> childs, int indent) throws IOException, FormulaNodeParseException {
		// Writes name(argument, then each child as in the list form; the argument is always
		// followed by a comma, so an empty list gives "f(a,)".
		switch (formulaStyle) {
		case BETWEEN_PARENTHESIS_COMMA_SEPARATED:
			writer.append(asText(indent));
			writer.append(name+LEFT_PARENTHESIS);
			//write argument
			writer.append(argument);
			writer.append(COMMA);
			//write childs
			for (int c=0;c<childs.size();c++) {
				if (childs.get(c) instanceof FormulaModel) {
					writer.append("\n");
					write(writer, (FormulaModel) childs.get(c), indent+2);
				} else {
					writer.append(childs.get(c).toString());
				}
				if (c < childs.size()-1) {
					writer.append(COMMA);
				}
			}
			writer.append(RIGHT_PARENTHESIS);
			break;
		default:
			throw new FormulaNodeParseException("style "+formulaStyle+" not supported");
		}
	}

	public <T> void write(Writer writer, NodeParser nodeParser, String argument, List<T> childs, int indent) throws IOException, FormulaNodeParseException {
		write(writer, nodeParser.style(), nodeParser.formula(), argument, childs, indent);
	}

	public <T> void write(Writer writer, FormulaStyle formulaStyle, String name, String argument, T child, int indent) throws IOException, FormulaNodeParseException {
		// The child is cast to FormulaModel, so any other type throws ClassCastException.
		switch (formulaStyle) {
		case BETWEEN_PARENTHESIS_COMMA_SEPARATED:
			writer.append(asText(indent));
			writer.append(name+LEFT_PARENTHESIS);
			//write argument
			writer.append(argument);
			writer.append(COMMA);
			//write child
			writer.append("\n");
			write(writer, (FormulaModel) child, indent+2);
			writer.append(RIGHT_PARENTHESIS);
			break;
		default:
			throw new FormulaNodeParseException("style "+formulaStyle+" not supported");
		}
	}

	public <T> void write(Writer writer, NodeParser nodeParser, String argument, T child, int indent) throws IOException, FormulaNodeParseException {
		write(writer, nodeParser.style(), nodeParser.formula(), argument, child, indent);
	}
	
	public String asString(NodeParser nodeParser, String value) {
		// Renders name(value) into a string; any checked error, including a style other than
		// BETWEEN_PARENTHESIS, becomes FormulaParserException.
		try {
			StringWriter writer = new StringWriter();
			write(writer, nodeParser.style(), nodeParser.formula(), value, 0);
			return writer.toString();
		} catch (IOException e) {
			Log.error(this, e, nodeParser.formula());
			throw new FormulaParserException(nodeParser.formula(), e);
		} catch (FormulaNodeParseException e) {
			Log.error(this, e, nodeParser.formula());
			throw new FormulaParserException(nodeParser.formula(), e);
		}
	}
	
	/*
	 * datatypes
	 */
	
	public void setDataTypeConverters(Map<String, DataTypeConverter<?>> converters) {
		// Keeps the map and fills both direction maps; entries from an earlier call are not
		// removed, and when two names share a type, clazzToDataType keeps whichever comes last in
		// the map's iteration order.
		this.dataTypeConverters = converters;
		for (Map.Entry<String, DataTypeConverter<?>> converterEntry : converters.entrySet()) {
			dataTypeToClazz.put(converterEntry.getKey(), converterEntry.getValue().getType());
			clazzToDataType.put(converterEntry.getValue().getType(), converterEntry.getKey());
		}
	}
	
	public Class<?> getClazzForDataType(String dataType) {
		Class<?> result = dataTypeToClazz.get(dataType);
		// The assert only runs with assertions enabled; otherwise an unmapped type returns null.
		assert result != null : dataType+" not mapped";
		return result;
	}
	
	public String getDataTypeForClazz(Class<?> clazz) {
		String result = clazzToDataType.get(clazz);
		assert result != null : clazz+" not mapped";
		return result;
	}
	
	public <T> T parseDataType(String value) throws DataTypeConverterException {
		// Expects "DataType:value" or "null". StringUtils.split drops empty pieces, so "X:" counts
		// as one piece and is rejected, and a value containing a colon gives three pieces and is
		// rejected; "X:5" calls parseDataType("X", "5").
		String[] values = StringUtils.split(value, SEMICOLON);
		
		if (values.length == 1) {
			if (NULL.equals(values[0])) {
				return null;
			} else {
				throw new DataTypeConverterException(value+" not malformed [expected DataType:value or "+NULL+"]");
			}
		} else if (values.length > 2) {
			throw new DataTypeConverterException(value+" not malformed [expected DataType:value or "+NULL+"]");
		}
		
		return parseDataType(values[0], values[1]);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T parseDataType(String dataType, String value) throws DataTypeConverterException {
		// Requires setDataTypeConverters first, since the map is null until then.
		DataTypeConverter<T> converter = (DataTypeConverter<T>) dataTypeConverters.get(dataType);
		assert converter != null : dataType+" not mapped";
		return converter.parse(value);
	}
	
	@SuppressWarnings("unchecked")
	public <T> String formatDataType(String dataType, T value) throws DataTypeConverterException {
		DataTypeConverter<T> converter = (DataTypeConverter<T>) dataTypeConverters.get(dataType);
		assert converter != null : dataType+" not mapped";
		return converter.format(value);
	}
	
	public MathContext getFormulaMathContext() {
		// Fetched lazily from the application context bean formulaMathContext and cached for later
		// calls.
		if (formulaMathContext == null) {
			formulaMathContext = (MathContext) ApplicationContextHelper.getBean("formulaMathContext");
		}
		return formulaMathContext;
	}
	
	public void setAllowDuplicates(boolean allowDuplicates) {
		// Call before parse: it drives the FORMULA duplicate check and is pushed into both caches
		// for their own checks.
		this.allowDuplicates = allowDuplicates;
		this.lookupTableCache.setAllowDuplicates(allowDuplicates);
		this.formulaReferenceCache.setAllowDuplicates(allowDuplicates);
	}
	
	public static final FormulaParser instance() {
		// Lazily fetches the bean named formulaParser and keeps it in the static field; the
		// private constructor is not called here.
		if (instance == null) {
			instance = (FormulaParser) ApplicationContextHelper.getBean("formulaParser");
		}
		return instance;
	}
	
}
