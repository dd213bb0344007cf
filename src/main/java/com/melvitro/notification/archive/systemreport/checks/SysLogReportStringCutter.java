/*
 * Trims strings with cut rules taken from the keys of a named code map: a '-' prefix keeps text up
 * to and including the match, and a '+' prefix or none keeps text from the match onward.
 */
package com.melvitro.notification.archive.systemreport.checks;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;

import java.util.Iterator;

public class SysLogReportStringCutter {

	String[] searchSubjectCut = null;
	int[] searchSubjectCutTypte = null;

	public SysLogReportStringCutter(String codeMap) throws Exception{

		CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap(codeMap);
		// A missing code map gives empty arrays, so cutString then returns its input unchanged.
		searchSubjectCut = new String[cm != null ? cm.size() : 0];
		searchSubjectCutTypte = new int[cm != null ? cm.size() : 0];

		//arrange cut - one entry per key of the CodeMap
		int i = 0;
		if (cm != null){

			for(Iterator<String> it = cm.keySet().iterator();it.hasNext(); ){

				String search = it.next();
				//to cut after string use '-'
				if(search.startsWith("-")){

					searchSubjectCutTypte[i] = 1;
					searchSubjectCut[i] = search.substring(1);
				}
				//to cut from string use '+' - it can be omitted
				else if(search.startsWith("+")){

					searchSubjectCutTypte[i] = 0;
					searchSubjectCut[i] = search.substring(1);
				}else{

					searchSubjectCutTypte[i] = 0;
					searchSubjectCut[i] = search;
				}

				i++;
			}
		}
	}

	/**
	 * Applies each rule in turn to the result of the previous one. For example, rule "ERR" turns
	 * "xxERRyyENDz" into "ERRyyENDz", and then rule "-END" gives "ERRyyEND". A null input returns
	 * "".
	 */
	String cutString(String s){

		if(s == null) return "";

		for(int i = 0; i < searchSubjectCut.length; i++){

			if(searchSubjectCut[i] != null){

				int index = s.indexOf(searchSubjectCut[i]);
				if(index != -1){

					if(searchSubjectCutTypte[i] == 0)
						s = s.substring(index);
					else
						s = s.substring(0, index + searchSubjectCut[i].length());
				}
			}
		}
		return s;
	}
}
