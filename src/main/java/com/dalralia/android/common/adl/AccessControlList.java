package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Parses a rule string into allowed and denied name sets. A "|" anywhere switches to any-match
 * mode; otherwise "," or a single name gives all-must-match mode.
 */
public class AccessControlList {
	private static final int MODE_EXCLUSIVE = 1;
	private static final int MODE_SELECTIVE = 2;

	private int mode;
	private Set allowedNames;
	private Set deniedNames;
	
	public AccessControlList(String str) {
		mode = MODE_SELECTIVE;
		allowedNames = new HashSet();
		deniedNames = new HashSet();
		
		// Null or blank input leaves both sets empty in selective mode, so isAllowed then returns
		// true for any set.
		if((str != null) && !str.trim().equals("")) {
			List list = null; 
			
			/*
			 * If the substring | is found, it is used to tokenize the param,
			 * otherwise comma is used as the delimiter.
			 */
			if(str.indexOf('|') >= 0) { 
				// Pipe wins over comma: "a|b,c" splits only on "|", giving tokens "a" and "b,c".
				list = tokenize(str, '|');
				mode = MODE_EXCLUSIVE;
			} else if(str.indexOf(',') >= 0) {
				list = tokenize(str, ',');
				mode = MODE_SELECTIVE;
			} else {
				list = new ArrayList();
				list.add(str);
				mode = MODE_SELECTIVE;
			}
			
			for(Iterator iter = list.iterator();iter.hasNext();) {
				String attr = ((String)iter.next()).trim();
				
				//id's starting with ! are denials. All others are allowed.
				boolean denied = attr.startsWith("!");
				
				if(denied) { //remove !
					// "! x" becomes "x"; a bare "!" trims to empty and is dropped below.
					attr = attr.substring(1).trim();
				}
				
				/*
				 * Add the id to the appropriate set
				 */
				if(!attr.equals("")) {
					if(denied) {
						deniedNames.add(attr); 
					} else {
						allowedNames.add(attr);
					}
				}
			}
		}
	}
	
	/*
	 * Checks to see if access is allowed for the ids contained within the permittedNames parameter.
	 */
	public boolean isAllowed(Set permittedNames){
		
		/*
		 * Logic for Selective Authorisation mode.
		 */
		if(mode == MODE_SELECTIVE) { 
			//all of the allowed names must exist within the set of names passed in.
			for(Iterator iter = allowedNames.iterator(); iter.hasNext();){
				String allowed = (String)iter.next();
				
				// Selective mode: every allowed name must be present, e.g. rule "a,b" with {a} is
				// refused.
				if(!permittedNames.contains(allowed)){
					return false;
				}
			}
			
			//No denials must exist within the set of names passed in. 
			Iterator iter = deniedNames.iterator(); 
			while(iter.hasNext()) {
				String denied = (String)iter.next();
				
				if(permittedNames.contains(denied)) {
					return false;
				}
			}
			return true;
			
		/*
		 * Logic for Exclusive Authorisation Mode
		 */
		} else if(mode == MODE_EXCLUSIVE) {
			//any of the allowed names existing within the set of names passed in grants access.
			for(Iterator iter = allowedNames.iterator(); iter.hasNext();){
				String allowed = (String)iter.next();
				
				// Exclusive mode: one present allowed name grants access before denials are looked
				// at.
				if(permittedNames.contains(allowed)){
					return true;
				}
			}
			
			//any denied name missing from the set of names passed in grants access.
			Iterator iter = deniedNames.iterator(); 
			while(iter.hasNext()) {
				String denied = (String)iter.next();
				
				// A denied name being absent grants access, so rule "!a|!b" passes unless both a
				// and b are present.
				if(!permittedNames.contains(denied)){
					return true;
				}
			}
			// Also reached when both sets are empty, though the constructor only yields exclusive
			// mode from a non-blank string.
			return false;
		} else {
			throw new RuntimeException("Unknown ACL type: " + mode);
		}
	}
	
	private List tokenize(String str, char delimiter) {
		// StringTokenizer skips empty tokens, so "a,,b" yields only "a" and "b".
		StringTokenizer tokenizer = new StringTokenizer(str, delimiter + "");
		List list = new ArrayList();
		
		while(tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list;
	}
}
