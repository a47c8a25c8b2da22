/*
 * Declares the Java entry points for a native library of hardware cryptographic services, and a
 * static initializer that loads that library the first time the class is initialized. Nearly every
 * service method takes a return-code holder, a reason-code holder, an exit-data length holder and
 * an exit-data buffer first, then its own arguments as pairs of length holder and byte buffer. The
 * initializer builds five strings from two encoded literals and loads the library named by one of
 * them. It then sets IsAvailable, hands a hikmNativeInteger to the native field-ID cache, and on
 * ASCII platforms loads the CCA library. Any failure is logged through Debug and rethrown as a
 * ProviderException.
 */
package com.ibm.crypto.hdwrCCA.provider;

import com.ibm.misc.Debug;
import java.security.ProviderException;

/*****************************************************************************
**                                                                           *
** Native bindings to the hardware CCA services                              *
**                                                                           *
*******************************************************************************/
class HIKM {

	/**
	 * Takes no arguments and returns nothing, so its only visible effects are native side effects
	 * or a thrown exception.
	 */
	public native void TestLibrary();
	/**
	 * The first parameter is typed Object, so the compiler checks nothing about it; the caller
	 * must pass the exact type the native side expects.
	 */
	public native void SetupCardInformation(Object theHDWVector,
			byte[] sICSF_level);
	/**
	 * Every service method returns void, so a result reaches the caller only through its arguments
	 * or a thrown exception. Counts and lengths travel as hikmNativeInteger holders because Java
	 * passes int by value, and a holder is the only way native code can hand a number back. Java
	 * arrays cannot grow, so the caller must allocate each output buffer at full size before the
	 * call. A rule-array count is a count of entries, not a byte length.
	 */
	public native void CSNBOWHJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnHash_block_len,
			byte[] sHash_block,
			hikmNativeInteger pnObject_name_len,
			byte[] sObject_name,
			hikmNativeInteger pnKey_token_len,
			byte[] sInput_key_token_out_key_token
			);
	/**
	 * No length holders at all: sForm and sRandom_number are passed as bare arrays, unlike the
	 * variant below, which pairs its random buffer with pnRandom_number_len.
	 */
	public native void CSNBRNGJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sForm,
			byte[] sRandom_number);
	/**
	 * Each buffer here has its own length holder. The caller sets the requested size in
	 * pnRandom_number_len, and the native side can rewrite it.
	 */
	public native void CSNBRNGLJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnKey_identifier_len,
			byte[] sKey_identifier,
			hikmNativeInteger pnRandom_number_len,
			byte[] sRandom_number);
	/**
	 * Takes only the four common status arguments and no service data.
	 */
	public native void RANDOMGSK(hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData);
	/**
	 * Same parameter list as CSNBAKRCJ and CSNBAKRWJ below, so the compiler cannot catch a call
	 * made to the wrong one of the three; only the method name selects the service.
	 */
	public native void CSNDKRCJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sReserved1,
			hikmNativeInteger pnRSAPublicExponentLen,
			byte[] sRSAPublicExponent);
	/**
	 * Same parameter list as CSNBKRDJ and CSNBAKRDJ. sAssociatedData has no length holder, so its
	 * size is fixed by the array the caller allocates.
	 */
	public native void CSNDKRDJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sAssociatedData);
	/**
	 * Three key-identifier buffers each come with a length holder, while sPublicKeyCert is passed
	 * bare.
	 */
	public native void CSNDPKGJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnKEK_KEY_IDENTIFIER_length,
			byte[] sKEK_KEY_IDENTIFIER,
			hikmNativeInteger pnKEK_KEY_IDENTIFIER_1_length,
			byte[] sKEK_KEY_IDENTIFIER_1,
			hikmNativeInteger pnKEK_KEY_IDENTIFIER_DEFG_length,
			byte[] sKEK_KEY_IDENTIFIER_DEFG,
			byte[] sPublicKeyCert,
			hikmNativeInteger pnKey_token_len,
			byte[] sKeyToken);
	/**
	 * pnChaining_vector_len is a holder with no matching buffer in this list. The argument order
	 * must match the native signature exactly, because two adjacent holders of the same type would
	 * compile if swapped.
	 */
	public native void CSNDDSGJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnPriv_key_len,
			byte[] sPriv_RSA,
			hikmNativeInteger pnPublic_key_identifier_len,
			byte[] sPK_Id,
			hikmNativeInteger pnChaining_vector_len,
			hikmNativeInteger pnSignature_len,
			byte[] sSignature_block
			);
	/**
	 * Eight buffers and no length holders, so each array's allocated size is the only size
	 * information the call carries.
	 */
	public native void CSNBKGNJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sKEK_KEY_IDENTIFIER,
			byte[] sKEK_KEY_IDENTIFIER_1,
			byte[] sKEK_KEY_IDENTIFIER_2,
			byte[] sKey_form,
			byte[] sKey_length,
			byte[] sKey_type_1,
			byte[] sKey_type_2,
			byte[] sCCA_token);
	/**
	 * Only one service buffer, the key token, with no length holder.
	 */
	public native void CSNBKRCJ(hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sKeyToken);
	public native void CSNBAKRCJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sReserved1,
			hikmNativeInteger pnRSAPublicExponentLen,
			byte[] sRSAPublicExponent);
	/**
	 * The rule array is passed bare here, with no count holder as in most other bindings.
	 */
	public native void CSNBKRWJ(hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sKey_generate_rule_array,
			byte[] sKeyToken);
	public native void CSNBAKRWJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sReserved1,
			hikmNativeInteger pnRSAPublicExponentLen,
			byte[] sRSAPublicExponent);
	public native void CSNBKRDJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sAssociatedData);
	public native void CSNBAKRDJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sAssociatedData);
	/**
	 * Three identifier pairs follow the rule array. The output pair is listed separately from the
	 * destination input pair.
	 */
	public native void CSNDSYXJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnSource_key_identifier_length,
			byte[] sSource_key_identifier,
			hikmNativeInteger pnDestination_key_identifier_length,
			byte[] sDestination_key_identifier,
			hikmNativeInteger pnDestination_key_identifier_out_length,
			byte[] sDestination_key_identifier_out);
	/**
	 * Same layout as the export binding above, but it has two destination pairs instead of a
	 * destination and an output pair.
	 */
	public native void CSNDSYIJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnSource_key_identifier_length,
			byte[] sSource_key_identifier,
			hikmNativeInteger pnDestination_key_identifier1_length,
			byte[] sDestination_key_identifier1,
			hikmNativeInteger pnDestination_key_identifier2_length,
			byte[] sDestination_key_identifier2);
	/**
	 * The signature, hash and public-key buffers each have their own length holder, so the native
	 * side gets every size explicitly.
	 */
	public native void CSNDDSVJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnSignature_len,
			byte[] sSignature,
			hikmNativeInteger pnHashLength,
			byte[] sHash,
			hikmNativeInteger pnPublic_key_len,
			byte[] sPK_RSA
			);
	/**
	 * Every buffer after the status arguments, reserved ones included, is preceded by its own
	 * length holder. A mismatched length and buffer pair would still compile.
	 */
	public native void CSNDPKBJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnReserved1Len,
			byte[] sReserved1,
			hikmNativeInteger pnRSAPublicKeyTokenLen,
			byte[] sRSAPublicKeyToken,
			hikmNativeInteger pnEncodingMethodsLen,
			byte[] sEncodingMethods,
			hikmNativeInteger pnKEK_KEY_TOKEN_length,
			byte[] sKEK_KEY_TOKEN,
			hikmNativeInteger pnKEK_KEY_IDENTIFIER_length,
			byte[] sKEK_KEY_IDENTIFIER,
			hikmNativeInteger pnPublicKeyCertLen,
			byte[] sPublicKeyCert,
			hikmNativeInteger pnSymkey_token_len,
			byte[] sSYM_KEY_TOKEN,
			hikmNativeInteger pnKeyLabelLen,
			byte[] sKeyLabel,
			hikmNativeInteger pnWrappedKeyLen,
			byte[] sWrappedKey
			);
	/**
	 * Unlike the token-build binding above, sEncodingMethods has no length holder here.
	 */
	public native void CSNDPKIJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenLen,
			byte[] sRSAPrivateKeyToken,
			hikmNativeInteger pnBKLen,
			byte[] sAES_BK_3,
			byte[] sEncodingMethods,
			hikmNativeInteger pnWrappedKeyLen,
			byte[] sWrappedKey);
	/**
	 * The private-key buffer has a length holder, but the public-key token is passed bare.
	 */
	public native void CSNDRKDJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sRSAPublicKeyToken);
	/**
	 * Carries both a rule-array count and a separate rule-array buffer length, two holders that
	 * must not be swapped.
	 */
	public native void CSNDRKLJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyTokenBufLen,
			byte[] sRSAPrivateKeyToken,
			byte[] sRSAPublicKeyToken,
			hikmNativeInteger pnRule_array_count,
			hikmNativeInteger pnRule_array_buf_len,
			byte[] sRule_array);
	/**
	 * Three length and buffer pairs: the private token, the wrapped key and the symmetric key
	 * token.
	 */
	public native void CSNDPKXJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnPrivKeyLen,
			byte[] sPriv_RSA_TOKEN,
			hikmNativeInteger pnWrappedKeyLen,
			byte[] sWrappedKey,
			hikmNativeInteger pnSymkey_token_len,
			byte[] sSymKeyToken);
	/**
	 * Text length and key-token length are holders, while sCiphertext is a bare output array that
	 * must already be large enough to hold the result.
	 */
	public native void CSNBENCJ(hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sClearKey_36,
			hikmNativeInteger pnBlocklen,
			byte[] sBlock,
			byte[] sInit_vector,
			hikmNativeInteger pnText_length,
			byte[] sPlaintext,
			hikmNativeInteger pnKeyTokenLen,
			byte[] sKeyToken,
			byte[] sCiphertext);
	/**
	 * Almost identical to CSNBSYDJ. It has two similarly named holders, pnKey_len with no buffer
	 * and pnKeyLen paired with sClear_key_value, so positional mistakes compile silently.
	 */
	public native void CSNBSYEJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnClearPinLen,
			byte[] sPin_block,
			hikmNativeInteger pnPinFormatLen,
			byte[] sPin_format,
			hikmNativeInteger pnKey_len,
			hikmNativeInteger pnPinBlockOutLen,
			byte[] sInput_key_token_out_pin_block,
			hikmNativeInteger pnPinFormatOutLen,
			byte[] sOut_pin_format,
			hikmNativeInteger pnAccountNumberLen,
			byte[] strAccNumber,
			hikmNativeInteger pnAccountNumberOutLen,
			byte[] strOutAccNumber,
			hikmNativeInteger pnKeyLen,
			byte[] sClear_key_value);
	/**
	 * The key token is passed without a length holder here, unlike the encipher binding, whose
	 * pnKeyTokenLen precedes sKeyToken.
	 */
	public native void CSNBDECJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sClearKey_36,
			hikmNativeInteger pnBlocklen,
			byte[] sBlock,
			byte[] sInit_vector,
			hikmNativeInteger pnText_length,
			byte[] sCiphertext,
			byte[] sKeyToken,
			byte[] sPlaintext);
	/**
	 * Differs from CSNBSYEJ only in naming its PIN-block output sOut_pin_block. The order of every
	 * holder still matters.
	 */
	public native void CSNBSYDJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnClearPinLen,
			byte[] sPin_block,
			hikmNativeInteger pnPinFormatLen,
			byte[] sPin_format,
			hikmNativeInteger pnKey_len,
			hikmNativeInteger pnPinBlockOutLen,
			byte[] sOut_pin_block,
			hikmNativeInteger pnPinFormatOutLen,
			byte[] sOut_pin_format,
			hikmNativeInteger pnAccountNumberLen,
			byte[] strAccNumber,
			hikmNativeInteger pnAccountNumberOutLen,
			byte[] strOutAccNumber,
			hikmNativeInteger pnKeyLen,
			byte[] sClear_key_value);
	/**
	 * Same parameter list as CSNDPKDJ below: four pairs of length holder and buffer after the rule
	 * array, source first, then destination.
	 */
	public native void CSNDPKEJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnKeyID_source_Len,
			byte[] sKeyID_source,
			hikmNativeInteger pnSource_key_Len,
			byte[] sSourceKey,
			hikmNativeInteger pnKeyID_destination_Len,
			byte[] sKeyID_destination,
			hikmNativeInteger pnDestination_key_Len,
			byte[] sDestinationKey);
	/**
	 * Identical shape to CSNDPKEJ, so only the method name picks the direction.
	 */
	public native void CSNDPKDJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnKeyID_source_Len,
			byte[] sKeyID_source,
			hikmNativeInteger pnSource_key_Len,
			byte[] sSourceKey,
			hikmNativeInteger pnKeyID_destination_Len,
			byte[] sKeyID_destination,
			hikmNativeInteger pnDestination_key_Len,
			byte[] sDestinationKey);
	/**
	 * The verification-pattern buffer has no length holder, so its size comes from the caller's
	 * allocation.
	 */
	public native void CSNBCKMJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnMaster_key_token_len,
			byte[] sKey_token,
			byte[] sClear_verification_pattern);
	/**
	 * pnKeyLen is a holder with no buffer of its own, placed before the initial-key-token pair.
	 * The init and chain vectors both have explicit length holders.
	 */
	public native void CSNBSAEJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnSourceKeyIdentifierLen,
			byte[] sSourceKeyIdentifier,
			hikmNativeInteger pnDestKeyIdentifierLen,
			byte[] sDestinationKeyIdentifier,
			hikmNativeInteger pnKeyLen,
			hikmNativeInteger pnInitialKeyTokenLen,
			byte[] sInitialKeyToken,
			hikmNativeInteger pnSourceTextLen,
			byte[] sSourceText,
			hikmNativeInteger pnDestTextLen,
			byte[] sDestinationText,
			hikmNativeInteger pnInitVectorLen,
			byte[] sInitVector,
			hikmNativeInteger pnChainVectorLen,
			byte[] sChainVector);
	/**
	 * Mirrors CSNBSAEJ position for position with different parameter names, so arguments built
	 * for one line up with the other.
	 */
	public native void CSNBSADJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnSource_key_identifier_length,
			byte[] sSource_key_identifier,
			hikmNativeInteger pnDestination_key_identifier_length,
			byte[] sDestination_key_identifier,
			hikmNativeInteger pnKey_length,
			hikmNativeInteger pnInitial_key_token_out_length,
			byte[] sInitial_key_token_out,
			hikmNativeInteger pnSource_text_length,
			byte[] sSource_text,
			hikmNativeInteger pnDestination_text_length,
			byte[] sDestination_text,
			hikmNativeInteger pnInit_vector_length,
			byte[] sInit_vector,
			hikmNativeInteger pnChain_vector_length,
			byte[] sChain_vector);
	/**
	 * Mixes bare arrays, including sR2, sR5 and sR16, with holders that have no buffer right after
	 * them, such as pnKTL_key_serial_number_len and pnNumber_keys_transported_back.
	 */
	public native void CSNBKTB(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sR2,
			byte[] sKey_token,
			hikmNativeInteger pnKey_serial_number_len,
			byte[] sKey_serial_number,
			byte[] sR5,
			hikmNativeInteger pnKTL_master_identifier_len,
			hikmNativeInteger pnKTL_key_serial_number_len,
			byte[] sMDK_KTL,
			byte[] sPKA_identifier,
			byte[] sSerial_array,
			hikmNativeInteger pnNumber_keys_transported_back,
			byte[] sKey_transport_value,
			byte[] sR16
			);
	/**
	 * Rule array in, then a returned-data pair and a reserved-data pair, each with its own length
	 * holder.
	 */
	public native void CSFIQF(hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnReturned_data_len,
			byte[] sReturned_data,
			hikmNativeInteger pnReserved_data_len,
			byte[] sReserved_data);
	/**
	 * The longest list in the class. pnNumKeys and pnHashLength sit next to each other before
	 * sMyHash, so only pnHashLength is the buffer's length, and the reserved pairs must still be
	 * passed in order.
	 */
	public native void CSNDEDHJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnReserved2_len,
			byte[] sReserved2,
			hikmNativeInteger pnMyPriv_key_len,
			byte[] my_priv_dh,
			hikmNativeInteger pnMyParameter_len,
			byte[] my_other_dh,
			hikmNativeInteger pnKDF_len,
			byte[] sKDF,
			hikmNativeInteger pnSharedInformationLen,
			byte[] sSharedInformation,
			hikmNativeInteger pnMyReserved1Len,
			byte[] sMyReserved1,
			hikmNativeInteger pnNumKeys,
			hikmNativeInteger pnHashLength,
			byte[] sMyHash,
			hikmNativeInteger pnReserved3Len,
			byte[] sReserved3,
			hikmNativeInteger pnKEK_KEY_IDENTIFIER_len,
			byte[] sKEK_KEY_IDENTIFIER,
			hikmNativeInteger pnReserved4Len,
			byte[] sReserved4,
			hikmNativeInteger pnReserved5Len,
			byte[] sReserved5,
			hikmNativeInteger pnReserved6Len,
			byte[] sReserved6,
			hikmNativeInteger pnReserved7Len,
			byte[] sReserved7);
	/**
	 * Seven length and buffer pairs after the status arguments, covering master key name through
	 * reserved data.
	 */
	public native void CSNBKTB2(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnMaster_key_name_len,
			byte[] sMaster_key_name,
			hikmNativeInteger pnKTL_IN_len,
			byte[] sMDK_KTL,
			hikmNativeInteger pnKey_token_len,
			byte[] sKey_token,
			hikmNativeInteger pnKey_serial_number_len,
			byte[] sKey_serial_number,
			hikmNativeInteger pnKeyID_list_len,
			byte[] sKey_identifier_list,
			hikmNativeInteger pnKeyID_list_serial_array_len,
			byte[] sKey_identifier_list_serial_array,
			hikmNativeInteger pnReserved_len,
			byte[] sReserved);
	/**
	 * sKey_form is the only bare buffer. Every other buffer after the status arguments has a
	 * length holder.
	 */
	public native void CSNBKGN2(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnKEK_KEY_TOKEN_len,
			byte[] sKEK_KEY_TOKEN,
			hikmNativeInteger pnKEK_KEY_IDENTIFIER_len,
			byte[] sKEK_KEY_IDENTIFIER,
			byte[] sKey_form,
			hikmNativeInteger pnKey_name_len,
			byte[] sKey_name,
			hikmNativeInteger pnKey_length_len,
			byte[] sKey_length,
			hikmNativeInteger pnKey_type_1_len,
			byte[] sKey_type_1,
			hikmNativeInteger pnKey_type_2_len,
			byte[] sKey_type_2,
			hikmNativeInteger pnKek_key_id_len,
			byte[] sKek_key_identifier_1,
			hikmNativeInteger pnKey_value_len,
			byte[] sKey_value,
			hikmNativeInteger pnKey_token_len,
			byte[] sKey_token,
			hikmNativeInteger pnKey_token_2_len,
			byte[] sKey_token_2);
	/**
	 * Four bare buffers and no length holders.
	 */
	public native void CSNBKEX(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sWrapping_key_identifier,
			byte[] sSource_key_identifier,
			byte[] sResource_destination_CKDS,
			byte[] sKey_test_pattern);
	/**
	 * Same shape as the export binding above: four bare buffers after the status arguments.
	 */
	public native void CSNBKIM(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			byte[] sKeyIdentifier_33,
			byte[] sKEK,
			byte[] sResourceName,
			byte[] sKey_test_pattern);
	/**
	 * Source and destination identifiers come first, then the source and target key tokens, each
	 * with a length holder.
	 */
	public native void CSNDSYI2(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnSource_key_identifier_len,
			byte[] sSource_key_identifier,
			hikmNativeInteger pnDestination_key_identifier_len,
			byte[] sDestination_key_identifier,
			hikmNativeInteger pnSource_key_token_len,
			byte[] sSource_key_token,
			hikmNativeInteger pnTarget_key_token_len,
			byte[] sTarget_key_token);
	/**
	 * Similar in layout to CSNBKTB2, but with no serial-array or reserved pairs and with the key
	 * serial number placed before the key token.
	 */
	public native void CSNBKTR2(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnMaster_key_name_len,
			byte[] sMaster_key_name,
			hikmNativeInteger pnKTL_IN_len,
			byte[] sMDK_KTL,
			hikmNativeInteger pnKey_serial_number_len,
			byte[] sKey_serial_number,
			hikmNativeInteger pnKey_token_len,
			byte[] sKey_token,
			hikmNativeInteger pnKeyID_list_len,
			byte[] sKey_identifier_list);
	/**
	 * Same parameter list as CSNBKRR2. The verification pattern is passed bare between the name
	 * pair and the token pair.
	 */
	public native void CSNBKRC2(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnMaster_key_name_len,
			byte[] sMaster_key_name,
			byte[] sVerification_pattern,
			hikmNativeInteger pnKeyTokenLen,
			byte[] sREA_KEY_TOKEN);
	/**
	 * Identical shape to CSNBKRC2, so only the method name tells them apart.
	 */
	public native void CSNBKRR2(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnMaster_key_name_len,
			byte[] sMaster_key_name,
			byte[] sVerification_pattern,
			hikmNativeInteger pnKeyTokenLen,
			byte[] sREA_KEY_TOKEN);
	/**
	 * sAuthKeyToken has no length holder, while the read token that follows has one.
	 */
	public native void CSNBAKRR(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnMaster_key_name_len,
			byte[] sMaster_key_name,
			byte[] sAuthKeyToken,
			hikmNativeInteger pnReadKeyToken_len,
			byte[] sREA_KEY_TOKEN);
	/**
	 * sKey_identifier is bare, and two holders come next with no buffer between them before the
	 * ciphertext.
	 */
	public native void CSNBT31XJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			byte[] sKey_identifier,
			hikmNativeInteger pnKEK_length_len,
			hikmNativeInteger pnCiphertext_length_len,
			byte[] sCiphertext,
			hikmNativeInteger pnCSDC_key_token_len,
			byte[] sCSDC_key_token,
			hikmNativeInteger pnKEK_identifier_len,
			byte[] sKEK_identifier,
			hikmNativeInteger pnCCCA_key_token_len,
			byte[] sCCCA_key_token,
			hikmNativeInteger pnReserved_len,
			byte[] sReserved);
	/**
	 * Ends with three holders and no buffers, so the native side can only return numbers through
	 * them.
	 */
	public native void CSNBT31IJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnMessageLen,
			byte[] sMessage,
			hikmNativeInteger pnSeedKTLLen,
			byte[] sSeedKTL,
			hikmNativeInteger pnKey_tokenLen,
			byte[] sKey_token,
			hikmNativeInteger pnOutputLen,
			byte[] sOutput,
			hikmNativeInteger pnActual_lenLen,
			hikmNativeInteger pnKeyTokenLen,
			hikmNativeInteger pnDecipher_timeLen);
	/**
	 * pnOtherInformationLen is the last argument and has no buffer; several buffers before it are
	 * passed bare.
	 */
	public native void CSNBT31PJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPublicKeyLen,
			byte[] sRSAPublicKey,
			hikmNativeInteger pnEncodingMethodsLen,
			byte[] sEncodingMethods,
			byte[] sPadding,
			hikmNativeInteger pnPreferred_minimum_length_len,
			byte[] sPreferred_minimum_length,
			byte[] sMessage,
			byte[] sKTL,
			byte[] sS_DATA,
			byte[] sKeyID,
			hikmNativeInteger pnOtherInformationLen);
	/**
	 * pnEncodingMethodsLen has no buffer here, unlike the public-key counterpart, which pairs it
	 * with sEncodingMethods.
	 */
	public native void CSNBT31OJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnRSAPrivateKeyLen,
			byte[] sRSAPrivateKey,
			hikmNativeInteger pnEncodingMethodsLen,
			hikmNativeInteger pnCipherTextLen,
			byte[] sCipherText,
			hikmNativeInteger pnKTLLen,
			byte[] sKTL,
			hikmNativeInteger pnOutputLen,
			byte[] sOutput);
	/**
	 * The only binding with a byte[][] rule array and a char[] argument. Each inner array is a
	 * separate object, and Java char is 16 bits, so the native code receives 16-bit units, not
	 * bytes.
	 */
	public native void CSNBT31RJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnKEK_KEY_TOKEN_len,
			byte[] sKEK_KEY_TOKEN,
			hikmNativeInteger pnKey_identifier_len,
			byte[] sKey_identifier,
			byte[] sFill_characters,
			hikmNativeInteger pnRule_array_count_len,
			byte[][] sRule_array,
			char[] sKey_length,
			hikmNativeInteger pnReserved7_len,
			byte[] sReserved7);
	/**
	 * Chain vector, rule array, key token, message and MAC each come as a length holder followed
	 * by a buffer.
	 */
	public native void CSNBHMGJ(
			hikmNativeInteger pnRetCode,
			hikmNativeInteger pnReasonCode,
			hikmNativeInteger pnExitDataLen,
			byte[] sExitData,
			hikmNativeInteger pnChain_vector_len,
			byte[] sChain_vector,
			hikmNativeInteger pnRule_array_count,
			byte[] sRule_array,
			hikmNativeInteger pnKey_token_len,
			byte[] sKey_token,
			hikmNativeInteger message_len,
			byte[] sMessage,
			hikmNativeInteger mac_len,
			byte[] sMac);

	/**
	 * Called once from the static initializer with a fresh holder, after the library load and
	 * before any instance binding can run.
	 */
	static private native void CacheHikmNatIntFID(Object FIDOwner);
	/**
	 * Called only from the initializer, and only when ByteStringCodec reports an ASCII platform.
	 */
	static private native void LoadCCALibrary();

    /**
     * Public, static and not final. It stays false by default until the initializer assigns it.
     */
    static public boolean IsAvailable;
	static {
		// Holds the five decoded strings. The decoding loop fills them by index, and indexes 0 to
		// 4 are all read below.
		String[] strings = new String[5];
		int stringCount = 0;
		// decode the obfuscated strings: two segments of length-prefixed chunks, each with its own key
		String encodedString = "\034h\017b\015\021CQd\0205\024\007AQo\006;\0260m>)\022>\013\005G\033b\020b,:e2\010\027n\011!\007\022\\\033\010Cd\016%\012\032ZA";
		// Rewritten when the loop moves to the second segment.
		int encodedLength = encodedString.length();
		// Length of the first chunk. As a char literal it converts to 36.
		int chunkLength = '$';
		// Starts at -1 because the substring call pre-increments it, so the first chunk begins at
		// index 0.
		int position = -1;
		// XORed with a position-dependent mask for every char of the first segment; the second
		// segment uses a different key.
		int decodingKey = 0x3b;
		boolean lastSegment = false;
		// Runs until both segments are used up. Every pass produces one string, so the two
		// segments together must yield no more than five chunks or the array store overflows.
		while (true)
		{
			// Java evaluates ++position before position + chunkLength, so with position -1 and
			// length 36 this takes indexes 0 through 35.
			String string = encodedString.substring(++position, position + chunkLength);
			char[] chars = string.toCharArray();
			int i = 0;
			do
			{
				// The mask cycles every seven positions: i % 7 picks one of seven constants, which
				// is XORed with the segment key. The do-while runs at least once, so a zero-length
				// chunk would fail on chars[0].
				chars[i] = (char)(chars[i] ^ (decodingKey ^ (i % 7 == 5?0x48:i % 7 == 6?0x15:i % 7 == 4?0x5f:i % 7 == 3?0x77:i % 7 == 2?0x59:i % 7 == 1?0x3c:0x44)));
				i++;
			} while (i < chars.length);

			// Interned, so equal strings share one pooled instance.
			strings[stringCount++] = new String(chars).intern();
			// After the 36-char chunk, position becomes 36. The char there is read as the next
			// chunk length, and the next pre-increment skips past it.
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encodedString.charAt(position);
			}
			else if (!lastSegment)
			{
				// Switches to the second encoded literal and resets length, position and key. The
				// flag ensures this switch happens at most once.
				encodedString = "$g\015 \006\030\000\005fL.\005\034DQ}\004'J\023A\005`\032'J\021I\023{\0150\023\007\031m\0330)>a";
				encodedLength = encodedString.length();
				chunkLength = '!';
				position = -1;
				decodingKey = 0x35;
				lastSegment = true;
			}
			else
			{
				// Reached only when the second segment is used up.
				break;
			}
		}

		// Debug.getInstance may return null, which the catch block checks before logging.
		Debug debug = Debug.getInstance(strings[4]);
		String className = strings[0];
		// The decoding above runs before this try, so a failure there is not turned into a
		// ProviderException.
		try
		{
			// Must come first: calling a native method before its library is loaded throws
			// UnsatisfiedLinkError, which the catch below also handles.
			System.loadLibrary(strings[1]);
			// Set right after the library loads. If a later step throws, the catch sets it back to
			// false.
			IsAvailable = true;
			hikmNativeInteger FIDOwner = new hikmNativeInteger(0);
			CacheHikmNatIntFID(FIDOwner);
			// On other platforms the CCA library load is skipped entirely.
			if (ByteStringCodec.isAsciiPlatform())
				LoadCCALibrary();
		}
		catch (Throwable cause)
		{
			// Catching Throwable covers both link errors from the load and anything thrown by the
			// two native setup calls.
			IsAvailable = false;
			if (debug != null)
			{
				// Logs only when Debug supplied an instance, passing the decoded class name, a
				// second decoded label and the original cause.
				debug.exception(Debug.TYPE_PUBLIC, className, strings[2], cause);
			}
			// Thrown from a static initializer, this surfaces as an ExceptionInInitializerError.
			// Any later use of the class then fails with NoClassDefFoundError.
			throw new ProviderException(strings[3], cause);
		}
	}
}
