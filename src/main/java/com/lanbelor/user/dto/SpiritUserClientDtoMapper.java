/*
 * Copies a directory user's uid, names and mail into a client DTO whose fields are all string
 * arrays.
 */
package com.lanbelor.user.dto;

import com.lanbelor.user.dataobject.SpiritUser;
import com.melvitro.cldtouser.SpiritUserClientDto;

/**
 * A directory user as its client DTO.
 */
public class SpiritUserClientDtoMapper {

	public SpiritUserClientDto toDto(SpiritUser user) {
		SpiritUserClientDto dto = new SpiritUserClientDto();
		dto.setUid(new String[] { user.getUid() });
		dto.setGivenName(new String[] { user.getGivenName() });
		dto.setSurname(new String[] { user.getSurname() });
		// A missing mail gives an empty array rather than an array holding one null, unlike the
		// other fields.
		dto.setMail(user.getMail() == null ? new String[0] : new String[] { user.getMail() });
		return dto;
	}
}
