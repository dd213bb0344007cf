/*
 * Demonstration entry point: reads a pipe-encoded HL7 file, parses it with HAPI's PipeParser,
 * applies the operations from an XML configuration through HL7Editor and prints the re-encoded
 * message.
 */
package com.lanbelor.hl7v2.manipulator;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.EncodingNotSupportedException;
import ca.uhn.hl7v2.parser.PipeParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Main {
	public static void main(String[] args) {
		try {
			// Get the message
			Message message = convertStringToMessage(readHL7File("data/ADT_A01(1).hl7"));
			// Edit the message
			HL7Editor editor = new HL7Editor();
			// Parse the configuration describing the operations on the messages
			editor.parseConfiguration(new File("data/operations.xml"));
			// Apply the operations
			editor.editMessage(message);
			System.out.println(convertMessageToString(message));
		}
		catch (Exception e) {
			// Any failure in reading, parsing or editing is printed, and main then ends normally.
			e.printStackTrace();
		}
	}
	
	private static Message convertStringToMessage(String messageToBeConverted) throws EncodingNotSupportedException, HL7Exception {
		PipeParser pipeParser = new PipeParser();
		return pipeParser.parse(messageToBeConverted);
	}
	
	private static String convertMessageToString(Message messageToBeConverted) throws HL7Exception {
		PipeParser pipeParser = new PipeParser();
		return pipeParser.encode(messageToBeConverted);
	}
	
	/**
	 * Reads a file and joins its lines with HL7 segment separators.
	 */
	private static String readHL7File(String fileName){
		StringBuffer stringBuffer = new StringBuffer("");
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String str;
			while ((str = in.readLine()) != null) {
				stringBuffer.append(str);
				// readLine strips LF or CRLF endings, so each line is given a carriage return, the
				// HL7 segment terminator; lines MSH|a and PID|b become MSH|a\rPID|b\r.
				stringBuffer.append("\r");
			}
			in.close();
		}
		catch (IOException e) {
			// On an I/O error the text read so far, possibly empty, is still returned and passed
			// to the parser.
			e.printStackTrace();
		}
		return stringBuffer.toString();
	}
}
