/*
 * Registers the archive DTO creator factory, fetches it back by the group name Archive, and checks
 * that the creator for StudyDto is the same object as the one in slot 4, that its DTO is a
 * StudyClientDto, and that getDto returns the cached instance while getNewDto returns another.
 */
package com.melvitro.archive;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melvitro.cldto.base.creator.BaseDtoCreatorCl;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoarchive.creator.DtoCreatorFacClArchive;
import com.melvitro.cldtoarchive.study.StudyClientDto;

import org.junit.Test;

public class DtoCreatorFacClArchiveTest {

	@Test
	public void creatorsAreFoundBySlotAndNameAndCache() {
		DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClArchive());
		DtoCreatorFacClArchive fac = (DtoCreatorFacClArchive) DtoGroupCreatorFacCl.getDtoGroupCreatorFac("Archive");
		BaseDtoCreatorCl creator = fac.getDtoCreatorCl("StudyDto");
		assertSame(creator, fac.getDtoCreatorCl(4));
		assertTrue(creator.getDto() instanceof StudyClientDto);
		assertSame(creator.getDto(), creator.getCachedDto());
		assertNotSame(creator.getDto(), creator.getNewDto());
	}
}
