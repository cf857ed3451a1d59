/*
 * Converts trees of criterion nodes to and from a compact prefix text form, and is the common base
 * type of every node class. appendCriterionToString walks a tree and writes each node into a
 * StringBuffer. constructFromString reads the same notation by consuming characters from the front
 * of a caller-supplied StringBuffer, recursing for nested nodes and leaving the buffer just past
 * what it read. Both need the meta model and the type the criterion applies to, because comparator
 * values are converted through the primitive type of the named element, and TO and FROM switch the
 * type for their nested criterion.
 */
package org.belbelia.metaobject.criterions;

import java.io.Serializable;
import java.util.Vector;

import org.belbelia.MetaStoreException;
import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObjectMetaModel;
import org.belbelia.metaobject.model.Element;

public abstract class MetaObjectCriterion implements Serializable {

	private static final long serialVersionUID = -8743333268971338330L;
	
	/**
	 * A null reference means no criterion: appendCriterionToString appends nothing for null, and
	 * constructFromString returns null for an empty buffer, so this value round-trips as the empty
	 * string.
	 */
	public static final MetaObjectCriterion NONE = null;

	/**
	 * Appends the text form of criterion by testing its class; null or an instance of any class
	 * not tested here adds nothing. type must be the type whose elements the criterion names,
	 * since the comparator and TO branches look elements up in it and throw MetaStoreException
	 * when the name is missing.
	 */
	public static void appendCriterionToString(MetaObjectMetaModel mm, Reference type, MetaObjectCriterion criterion,
			StringBuffer sCriterion) {
		if (criterion instanceof MetaObjectCriterionNot) {
			MetaObjectCriterionNot not = (MetaObjectCriterionNot) criterion;
			// Negation is a bare prefix with no brackets, so !true or !AND(...) parses back by
			// reading exactly one whole criterion after the mark.
			sCriterion.append('!');
			appendCriterionToString(mm, type, not.subCriterion(), sCriterion);

		} else if (criterion instanceof MetaObjectCriterionTrue) {
			sCriterion.append("true");

		} else if (criterion instanceof MetaObjectCriterionFalse) {
			sCriterion.append("false");

		} else if (criterion instanceof MetaObjectCriterionComparator) {
			MetaObjectCriterionComparator comp = (MetaObjectCriterionComparator) criterion;
			// Comparator form is ?, the name, one operator character, then the value text in
			// single quotes; name size, operator '>' and converted text 10 give ?size>'10'.
			sCriterion.append('?');
			sCriterion.append(comp.getName());
			sCriterion.append(comp.getOperator());
			sCriterion.append('\'');

			// convert the value with BelbeLia.valueToString(primitiveType, value),
			// then escape quotes and backslashes
			Element element = mm.getElement(type, comp.getName());
			if (element == null) {
				throw new MetaStoreException("element \"" + comp.getName() + "\" not contained in type " + type);
			}
			// The value becomes text through the primitive type of the named element, the same
			// type constructFromString uses to convert it back.
			String sValue = BelbeLia.valueToString(element.getType().primitiveType(), comp.getValue());

			for (int i = 0; i < sValue.length(); i++) {
				// Each quote or backslash gets a leading backslash so the parser's search for the
				// closing quote is not cut short; converted text it's is written as 'it\'s'.
				if (sValue.charAt(i) == '\'' || sValue.charAt(i) == '\\') {
					sCriterion.append('\\');
				}
				sCriterion.append(sValue.charAt(i));
			}
			sCriterion.append('\'');

		} else if (criterion instanceof MetaObjectCriterionType) {
			MetaObjectCriterionType t = (MetaObjectCriterionType) criterion;
			sCriterion.append("TYPE(");
			// The reference is written in its string form and read back as new Reference of the
			// text up to the first ')', so a ')' inside that text would not come back whole.
			sCriterion.append(t.getReference());
			sCriterion.append(")");

		} else if (criterion instanceof MetaObjectCriterionTo) {
			MetaObjectCriterionTo t = (MetaObjectCriterionTo) criterion;
			sCriterion.append("TO(");
			sCriterion.append(t.getName());
			sCriterion.append(",");
			// TO follows the named element: its nested criterion is written against that element's
			// type, not the outer type.
			Element element = mm.getElement(type, t.getName());
			if (element == null) {
				throw new MetaStoreException("element \"" + t.getName() + "\" not contained in type " + type);
			}
			appendCriterionToString(mm, element.getType(), t.getCriterion(), sCriterion);
			sCriterion.append(")");

		} else if (criterion instanceof MetaObjectCriterionFrom) {
			MetaObjectCriterionFrom f = (MetaObjectCriterionFrom) criterion;
			sCriterion.append("FROM(");
			sCriterion.append(f.getFromType());
			sCriterion.append(",");
			sCriterion.append(f.getName());
			sCriterion.append(",");
			// FROM carries its own source type, and the nested criterion is written against that
			// type instead of the outer one.
			appendCriterionToString(mm, f.getFromType(), f.getCriterion(), sCriterion);
			sCriterion.append(")");

		} else if (criterion instanceof MetaObjectCriterionPartOf) {
			MetaObjectCriterionPartOf p = (MetaObjectCriterionPartOf) criterion;
			sCriterion.append("PARTOF(");
			// Only the reference is written; the node's recursive flag and part-of criterion are
			// not part of the text, and parsing rebuilds the node with the one-argument
			// constructor.
			sCriterion.append(p.getReference().toString());
			sCriterion.append(")");

		} else if (criterion instanceof MetaObjectCriterionAnd) {

			MetaObjectCriterionAnd and = (MetaObjectCriterionAnd) criterion;
			sCriterion.append("AND(");
			MetaObjectCriterion[] subCriteria = and.subCriterion();
			for (int i = 0; i < subCriteria.length; i++) {
				// Sub-criteria are separated by a comma with no spaces, as in AND(true,!false),
				// and the parser accepts no whitespace anywhere.
				if (i > 0)
					sCriterion.append(",");
				appendCriterionToString(mm, type, subCriteria[i], sCriterion);
			}
			sCriterion.append(")");
		} else if (criterion instanceof MetaObjectCriterionOr) {
			MetaObjectCriterionOr or = (MetaObjectCriterionOr) criterion;
			sCriterion.append("OR(");
			MetaObjectCriterion[] subCriteria = or.subCriterion();
			for (int i = 0; i < subCriteria.length; i++) {
				if (i > 0)
					sCriterion.append(",");
				appendCriterionToString(mm, type, subCriteria[i], sCriterion);
			}
			sCriterion.append(")");
		}

	}

	public static Object constructValueFromString() {
		return null;
	}

	/**
	 * Parses one criterion from the front of sCriterion and deletes the characters it used, so a
	 * nested call leaves the buffer at the next ',' or ')' for its caller to check. Text after the
	 * first complete criterion is left in the buffer unexamined. Returns null only for an empty
	 * buffer.
	 */
	public static MetaObjectCriterion constructFromString(MetaObjectMetaModel mm, Reference type, StringBuffer sCriterion) {
		try {
			MetaObjectCriterion returnValue = null;
			if (sCriterion.length() == 0) {
				return null;
			}

			// The first character selects the node kind: '!' not, '?' comparator, 'T' TYPE or TO,
			// 'F' FROM, 'P'/'p' PARTOF, 'A'/'a' AND, 'O'/'o' OR, and lowercase 't' and 'f' the
			// literals true and false.
			switch (sCriterion.charAt(0)) {

			case '!':
				sCriterion.deleteCharAt(0);
				returnValue = new MetaObjectCriterionNot(constructFromString(mm, type, sCriterion));
				break;

			case '?':
				char formatChar = ' ';
				StringBuffer sKey = new StringBuffer();
				int i = 1;

				// Collects the element name up to the first of the eight operator characters, so
				// none of those characters can appear in a name.
				while (sCriterion.length() > i && formatChar == ' ') {
					switch (sCriterion.charAt(i)) {
					case '~':
					case '!':
					case '=':
					case '%':
					case '<':
					case '>':
					case '{':
					case '}':
						formatChar = sCriterion.charAt(i);
						break;
					default:
						sKey.append(sCriterion.charAt(i));
						break;
					}
					i++;
				}
				// Fails when no operator was found or nothing follows it, since a quoted value
				// must still come.
				if ((sCriterion.length() <= i) || (formatChar == ' '))
					throw new MetaStoreException("expected comparator after " + sCriterion.toString());

				String name = sKey.toString();
				if (!BelbeLia.validIdentifier(name)) {
					throw new MetaStoreException("not a valid identifier \"" + name + "\"");
				}

				char operator = formatChar;
				// Removes ?, the name and the operator; for ?name='a\'b' i is 6 here, leaving
				// 'a\'b' with the opening quote at index 0.
				sCriterion.delete(0, i);

				// collects the unescaped value
				StringBuffer sValue = new StringBuffer();

				// checking the opening ' character
				if ((sCriterion.length() < 1) || (sCriterion.charAt(0) != '\'')) {
					throw new MetaStoreException("expect ' for value of \"" + name + "\"");
				}
				// Scanning starts after the opening quote; a backslash is skipped and the next
				// character copied as is, so 'a\'b' yields a'b and stops with i on the closing
				// quote at index 5.
				i = 1;

				// process the string value including escaped characters
				while ((sCriterion.length() > i) && (sCriterion.charAt(i) != '\'')) {

					// escaped character detected
					if (sCriterion.charAt(i) == '\\') {
						i++;

						// checking for another character after
						// the backslash
						if (sCriterion.length() <= i) {
							throw new MetaStoreException("expected character after a backslash");
						}
					}
					sValue.append(sCriterion.charAt(i++));
				}
				// checking for the valid ending of the string value
				if ((sCriterion.length() <= i) || (sCriterion.charAt(i) != '\'')) {
					throw new MetaStoreException("expected closing \"'\" for value of " + name);
				}
				// Steps past the closing quote so the delete removes the whole quoted value and
				// the buffer starts at the next token.
				i++;
				sCriterion.delete(0, i);

				String svalue = sValue.toString();

				Element element = mm.getElement(type, name);
				if (element == null) {
					throw new MetaStoreException("element \"" + name + "\" not contained in type " + type);
				}
				// The unescaped text is converted with the element's primitive type, so the
				// element must exist in type even though its name already passed validIdentifier.
				Object value = BelbeLia.stringToValue(element.getType().primitiveType(), svalue);

				returnValue = new MetaObjectCriterionComparator(name, operator, value);
				break;

			case 'T':

				// distinguishing TYPE and TO keyword

				if (sCriterion.length() < 2) {
					throw new MetaStoreException("expected TO OR TYPE keyword");
				}
				// The second character chooses between TYPE and TO; anything other than Y is taken
				// as TO and then checked against that keyword.
				if (sCriterion.charAt(1) == 'Y') {
					// substring throws when fewer than four characters remain; that exception is
					// caught below and rethrown as a parse error.
					String keyword = sCriterion.substring(0, "TYPE".length());
					if (!"TYPE".equalsIgnoreCase(keyword)) {
						throw new MetaStoreException("expected TYPE keyword instead of " + keyword);
					}
					sCriterion.delete(0, "TYPE".length());
					if ((sCriterion.length() < 1) || (sCriterion.charAt(0) != '(')) {
						throw new MetaStoreException("expected '(' instead of " + sCriterion + " after TYPE");
					}
					sCriterion.deleteCharAt(0);
					i = 0;
					sKey = new StringBuffer();
					// The type name is everything up to the first ')', not validated and possibly
					// empty.
					while ((sCriterion.length() > i) && (sCriterion.charAt(i) != ')')) {
						sKey.append(sCriterion.charAt(i++));
					}
					if (sCriterion.length() == i || sCriterion.charAt(i) != ')') {
						throw new MetaStoreException("missing ')'");
					}
					sCriterion.delete(0, i + 1);
					String typeName = sKey.toString();
					returnValue = new MetaObjectCriterionType(new Reference(typeName));

				} else {
					String keyword = sCriterion.substring(0, "TO".length());
					if (!"TO".equalsIgnoreCase(keyword)) {
						throw new MetaStoreException("expected TO keyword instead of " + keyword);
					}
					sCriterion.delete(0, "TO".length());
					if ((sCriterion.length() < 1) || (sCriterion.charAt(0) != '(')) {
						throw new MetaStoreException("expected '(' instead of " + sCriterion + " after TO");
					}
					sCriterion.deleteCharAt(0);

					i = 0;
					sKey = new StringBuffer();

					// The element name runs to the first comma; for TO(addr,true) it is addr, and
					// true is then parsed against addr's type.
					while ((sCriterion.length() > i) && (sCriterion.charAt(i) != ',')) {
						sKey.append(sCriterion.charAt(i++));
					}
					if ((sCriterion.length() <= i) || (sCriterion.charAt(i) != ',')) {
						throw new MetaStoreException("expected ',' after " + sCriterion.toString());
					}

					name = sKey.toString();
					if (!BelbeLia.validIdentifier(name)) {
						throw new MetaStoreException("not a valid identifier \"" + name + "\"");
					}

					sCriterion.delete(0, i + 1);
					element = mm.getElement(type, name);
					if (element == null) {
						throw new MetaStoreException("element \"" + name + "\" not contained in type " + type);
					}

					// recursive for the embedded type
					MetaObjectCriterion subCriterion = constructFromString(mm, element.getType(), sCriterion);

					// checking for the last ')' character
					if (sCriterion.length() == 0 || sCriterion.charAt(0) != ')') {
						throw new MetaStoreException("missing ')'");
					}
					sCriterion.deleteCharAt(0);
					returnValue = new MetaObjectCriterionTo(name, subCriterion);
				}
				break;

			case 'F':

				// Only an uppercase F reaches here, since lowercase f is the false literal; the
				// rest of the keyword is then compared ignoring case.
				String keyword = sCriterion.substring(0, "FROM".length());
				if (!"FROM".equalsIgnoreCase(keyword)) {
					throw new MetaStoreException("expected FROM keyword instead of " + keyword);
				}
				sCriterion.delete(0, "FROM".length());
				if ((sCriterion.length() < 1) || (sCriterion.charAt(0) != '(')) {
					throw new MetaStoreException("expected '(' instead of " + sCriterion + " after FROM");
				}
				sCriterion.deleteCharAt(0);

				i = 0;
				sKey = new StringBuffer();

				while ((sCriterion.length() > i) && sCriterion.charAt(i) != ',') {
					sKey.append(sCriterion.charAt(i++));
				}

				if ((sCriterion.length() <= i) || (sCriterion.charAt(i) != ',')) {
					throw new MetaStoreException("expected ',' after " + sCriterion.toString());
				}
				// The first field, read up to the comma without validation, is the source type;
				// for FROM(T,owner,true) fromType is T, name is owner, and true is parsed against
				// T rather than the outer type.
				Reference fromType = new Reference(sKey.toString());
				sCriterion.delete(0, i + 1);

				i = 0;
				sKey = new StringBuffer();

				while ((sCriterion.length() > i) && sCriterion.charAt(i) != ',') {
					sKey.append(sCriterion.charAt(i++));
				}

				if ((sCriterion.length() <= i) || (sCriterion.charAt(i) != ',')) {
					throw new MetaStoreException("expected ',' after " + sCriterion.toString());
				}
				name = sKey.toString();
				if (!BelbeLia.validIdentifier(name)) {
					throw new MetaStoreException("not a valid identifier \"" + name + "\"");
				}

				sCriterion.delete(0, i + 1);

				// recursive for the source type
				MetaObjectCriterion subCriterion = constructFromString(mm, fromType, sCriterion);

				// checking for the last ')' character
				if (sCriterion.length() == 0 || sCriterion.charAt(0) != ')') {
					throw new MetaStoreException("missing ')'");
				}
				sCriterion.deleteCharAt(0);
				returnValue = new MetaObjectCriterionFrom(fromType, name, subCriterion);
				break;

			case 'P':
			case 'p':

				// Only PARTOF(reference) is read, so the node built here always has recursive
				// false and no part-of criterion.
				String keywordPartOf = sCriterion.substring(0, "PARTOF".length());
				if (!"PARTOF".equalsIgnoreCase(keywordPartOf)) {
					throw new MetaStoreException("expected PARTOF keyword instead of " + keywordPartOf);
				}
				sCriterion.delete(0, "PARTOF".length());
				if ((sCriterion.length() < 1) || (sCriterion.charAt(0) != '(')) {
					throw new MetaStoreException("expected '(' instead of " + sCriterion + " after PARTOF");
				}
				sCriterion.deleteCharAt(0);
				i = 0;
				sKey = new StringBuffer();
				while ((sCriterion.length() > i) && (sCriterion.charAt(i) != ')')) {
					sKey.append(sCriterion.charAt(i++));
				}
				if (sCriterion.length() == i || sCriterion.charAt(i) != ')') {
					throw new MetaStoreException("missing ')'");
				}
				sCriterion.delete(0, i + 1);
				String reference = sKey.toString();

				returnValue = new MetaObjectCriterionPartOf(new Reference(reference));
				break;

			case 'A':
			case 'a':

				keyword = sCriterion.substring(0, "AND".length());
				if (!"AND".equalsIgnoreCase(keyword)) {
					throw new MetaStoreException("expected AND keyword instead of " + keyword);
				}
				sCriterion.delete(0, "AND".length());
				if ((sCriterion.length() < 1) || (sCriterion.charAt(0) != '(')) {
					throw new MetaStoreException("expected '(' instead of " + sCriterion + " after AND");
				}
				sCriterion.deleteCharAt(0);

				// The empty array only supplies the element type for toArray.
				MetaObjectCriterion[] criteria = new MetaObjectCriterion[0];
				Vector<MetaObjectCriterion> subCriteria = new Vector<MetaObjectCriterion>();

				while (true) {
					if (subCriteria.size() > 0) {
						// From the second pass on, the comma that ended the previous sub-criterion
						// is removed before the next one is parsed.
						sCriterion.deleteCharAt(0);
					}
					subCriterion = constructFromString(mm, type, sCriterion);
					// null here means the buffer ran out, as with AND( and nothing after it.
					if (subCriterion == null)
						throw new MetaStoreException("missing ')'");
					subCriteria.addElement(subCriterion);
					// Loops only when a comma is followed by at least one more character;
					// otherwise the list ends and ')' must come next. AND(true,false) gives two
					// sub-criteria, while AND() fails because ')' cannot start a criterion.
					if (sCriterion.length() > 1 && sCriterion.charAt(0) != ')' && sCriterion.charAt(0) == ',') {
						continue;
					} else {
						break;
					}
				}
				// checking for the last ')' character
				if (sCriterion.length() == 0 || sCriterion.charAt(0) != ')') {
					throw new MetaStoreException("missing ')'");
				}
				// Removes the closing ')' so an enclosing list sees its own separator next.
				sCriterion.deleteCharAt(0);
				MetaObjectCriterionAnd criterionAnd = new MetaObjectCriterionAnd(subCriteria.toArray(criteria));

				returnValue = criterionAnd;
				break;

			case 'O':
			case 'o':

				// Same list handling as AND: comma-separated sub-criteria, each parsed against the
				// same type, then a required ')'.
				keyword = sCriterion.substring(0, "OR".length());
				if (!"OR".equalsIgnoreCase(keyword)) {
					throw new MetaStoreException("expected OR keyword instead of " + keyword);
				}
				sCriterion.delete(0, "OR".length());
				if ((sCriterion.length() < 1) || (sCriterion.charAt(0) != '(')) {
					throw new MetaStoreException("expected '(' instead of " + sCriterion + " after OR");
				}
				sCriterion.deleteCharAt(0);

				criteria = new MetaObjectCriterion[0];
				subCriteria = new Vector<MetaObjectCriterion>();

				while (true) {
					if (subCriteria.size() > 0) {
						sCriterion.deleteCharAt(0);
					}
					subCriterion = constructFromString(mm, type, sCriterion);
					if (subCriterion == null)
						throw new MetaStoreException("missing ')'");
					subCriteria.addElement(subCriterion);
					if (sCriterion.length() > 1 && sCriterion.charAt(0) != ')' && sCriterion.charAt(0) == ',') {
						continue;
					} else {
						break;
					}
				}
				// checking for the last ')' character
				if (sCriterion.length() == 0 || sCriterion.charAt(0) != ')') {
					throw new MetaStoreException("missing ')'");
				}
				sCriterion.deleteCharAt(0);
				MetaObjectCriterionOr criterionOr = new MetaObjectCriterionOr(subCriteria.toArray(criteria));

				returnValue = criterionOr;
				break;

			case 't':
				// Unlike the keywords, the literals are case-sensitive; fewer than four remaining
				// characters make substring throw, which ends as a parse error.
				String sTrue = sCriterion.substring(0, "true".length());
				if (!"true".equals(sTrue)) {
					throw new MetaStoreException("expected true instead of " + sTrue);
				}
				sCriterion.delete(0, "true".length());
				returnValue = new MetaObjectCriterionTrue();
				break;

			case 'f':
				String sfalse = sCriterion.substring(0, "false".length());
				if (!"false".equals(sfalse)) {
					throw new MetaStoreException("expected false instead of " + sfalse);
				}
				sCriterion.delete(0, "false".length());
				returnValue = new MetaObjectCriterionFalse();
				break;
				
			default:
				// Also reached by whitespace, digits or any letter not listed above.
				throw new MetaStoreException("unexpected character '" + sCriterion.charAt(0) + "'");
			}
			return returnValue;
		} catch (MetaStoreException e) {
			// MetaStoreException passes through unchanged so messages from nested calls are kept.
			throw e;
		} catch (Throwable t) {
			// Any other failure, such as a substring past the end of a short buffer, becomes a
			// MetaStoreException whose message follows the text parse error.
			throw new MetaStoreException("parse error" + t.getMessage());
		}
	}

}
